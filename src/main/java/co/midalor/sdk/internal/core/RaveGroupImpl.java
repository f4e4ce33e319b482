package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroup;
import co.midalor.sdk.internal.dao.Group;

/**
 * A group over its cached row.
 */
public class RaveGroupImpl implements RaveGroup {
	private final Group group;

	public RaveGroupImpl(Group group) {
		this.group = group;
	}
}

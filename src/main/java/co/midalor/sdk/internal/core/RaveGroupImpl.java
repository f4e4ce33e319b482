/*
 * Exposes a cached group row as the public group; string values pass through, and each flag is
 * read from the row on call.
 */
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

	@Override
	public String getKey() {
		return group.getKey();
	}

	@Override
	public String getDisplayName() {
		return group.getDisplayName();
	}

	@Override
	public boolean isPrivate() {
		// Each flag is a Boolean that may be null; Boolean.TRUE.equals turns null into false
		// instead of failing on unboxing.
		return Boolean.TRUE.equals(group.getIsPrivate());
	}

	@Override
	public boolean isVisible() {
		return Boolean.TRUE.equals(group.getIsVisible());
	}

	@Override
	public boolean isClosed() {
		return Boolean.TRUE.equals(group.getIsClosed());
	}

	@Override
	public boolean isAdmin() {
		return Boolean.TRUE.equals(group.getIsAdmin());
	}

	@Override
	public boolean isUserMember() {
		return Boolean.TRUE.equals(group.getIsUserMember());
	}
}

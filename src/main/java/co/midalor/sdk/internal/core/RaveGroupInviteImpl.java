/*
 * Exposes a cached group invite row as the public invite, forwarding each getter to the row on
 * every call.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupInvite;
import co.midalor.sdk.internal.dao.GroupInvite;

/**
 * An invitation to join a group, over its cached row.
 */
public class RaveGroupInviteImpl implements RaveGroupInvite {
	private final GroupInvite groupInvite;

	public RaveGroupInviteImpl(GroupInvite groupInvite) {
		this.groupInvite = groupInvite;
	}

	@Override
	public String getGroupKey() {
		// The row's key field holds the group key.
		return groupInvite.getKey();
	}

	@Override
	public String getRaveId() {
		// The invited user's rave id is the row's uuid.
		return groupInvite.getUuid();
	}

	@Override
	public String getUsername() {
		return groupInvite.getUsername();
	}

	@Override
	public String getDisplayName() {
		return groupInvite.getDisplayName();
	}
}

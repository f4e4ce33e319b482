/*
 * Exposes a cached group member block row as the public block, forwarding each getter to the row
 * on every call.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupMemberBlock;
import co.midalor.sdk.internal.dao.GroupMemberBlock;

/**
 * A user blocked from a group, over its cached row.
 */
public class RaveGroupMemberBlockImpl implements RaveGroupMemberBlock {
	private final GroupMemberBlock groupMemberBlock;

	public RaveGroupMemberBlockImpl(GroupMemberBlock groupMemberBlock) {
		this.groupMemberBlock = groupMemberBlock;
	}

	@Override
	public String getGroupKey() {
		return groupMemberBlock.getKey();
	}

	@Override
	public String getRaveId() {
		// The blocked user's rave id is read from the row's uuid, while the group key above comes
		// from the row's key.
		return groupMemberBlock.getUuid();
	}

	@Override
	public String getUsername() {
		return groupMemberBlock.getUsername();
	}

	@Override
	public String getDisplayName() {
		return groupMemberBlock.getDisplayName();
	}
}

/*
 * Exposes a cached group member row as the public member, forwarding each getter to the row on
 * every call.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupMember;
import co.midalor.sdk.internal.dao.GroupMember;

/**
 * A group member over its cached row.
 */
public class RaveGroupMemberImpl implements RaveGroupMember {
	private final GroupMember groupMember;

	public RaveGroupMemberImpl(GroupMember groupMember) {
		this.groupMember = groupMember;
	}

	@Override
	public String getRaveId() {
		// The member's rave id is the row's uuid.
		return groupMember.getUuid();
	}

	@Override
	public String getUsername() {
		return groupMember.getUsername();
	}

	@Override
	public String getDisplayName() {
		return groupMember.getDisplayName();
	}

	@Override
	public String getPictureURL() {
		// The public picture URL is the row's profile image URL.
		return groupMember.getProfileImageUrl();
	}

	@Override
	public String getRole() {
		return groupMember.getRole();
	}
}

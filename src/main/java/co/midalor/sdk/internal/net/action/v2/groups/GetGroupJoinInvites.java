package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET groups/<key>/invites: the pending invites to a group.
 */
public class GetGroupJoinInvites extends AbsGroupAction<EmptyRequestEntity> {

    public GetGroupJoinInvites() {
        super("groups/%1$s/invites", ActionMethod.GET, GroupInvitesResponseEntity.class);
    }
}

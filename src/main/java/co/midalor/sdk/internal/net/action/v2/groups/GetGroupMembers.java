package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET groups/<key>/members: the members of a group.
 */
public class GetGroupMembers extends AbsGroupAction<EmptyRequestEntity> {

    public GetGroupMembers() {
        super("groups/%1$s/members", ActionMethod.GET, GroupMembersResponseEntity.class);
    }
}

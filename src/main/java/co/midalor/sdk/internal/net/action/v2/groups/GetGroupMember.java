/*
 * Fills both placeholders: key "g1" and uuid "u2" give "groups/g1/members/u2", and the reply is
 * read into GroupMemberResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET groups/<key>/members/<uuid>: one member of a group.
 */
public class GetGroupMember extends AbsGroupAction<EmptyRequestEntity> {

    public GetGroupMember() {
        super("groups/%1$s/members/%2$s", ActionMethod.GET, GroupMemberResponseEntity.class);
    }
}

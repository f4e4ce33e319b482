/*
 * Removes one member from a group by DELETE with an empty body, getting back only a base status
 * reply.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * DELETE groups/<key>/members/<uuid>: removes a member.
 */
public class RemoveGroupMember extends AbsGroupAction<EmptyRequestEntity> {

    public RemoveGroupMember() {
        super("groups/%1$s/members/%2$s", ActionMethod.DELETE, BaseResponseEntity.class);
    }
}

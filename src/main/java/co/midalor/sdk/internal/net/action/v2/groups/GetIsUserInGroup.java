/*
 * Key "g1" and uuid "u2" give "groups/g1/members/u2/is_member", and the answer is read into
 * GetIsUserInGroupResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET groups/<key>/members/<uuid>/is_member: {"is_member": "true"|"false"}.
 */
public class GetIsUserInGroup extends AbsGroupAction<EmptyRequestEntity> {

    public GetIsUserInGroup() {
        super("groups/%1$s/members/%2$s/is_member", ActionMethod.GET, GetIsUserInGroupResponseEntity.class);
    }
}

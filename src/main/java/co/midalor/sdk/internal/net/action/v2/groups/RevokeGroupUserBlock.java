/*
 * Unblocks users by sending a list of uuids in the body of a DELETE, reusing
 * CreateGroupBlockRequestEntity as the body type.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupBlockRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * DELETE groups/<key>/blocked {"users": [uuid]}: unblocks users.
 */
public class RevokeGroupUserBlock extends AbsGroupAction<CreateGroupBlockRequestEntity> {

    public RevokeGroupUserBlock() {
        super("groups/%1$s/blocked", ActionMethod.DELETE, BaseResponseEntity.class);
    }
}

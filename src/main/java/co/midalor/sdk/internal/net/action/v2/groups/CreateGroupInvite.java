/*
 * Both placeholders are used, so setKey and setUuid must run before getPath; String.format writes
 * "null" for an unset value.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST groups/<key>/invites/<uuid>: invites a user to a group.
 */
public class CreateGroupInvite extends AbsGroupAction<EmptyRequestEntity> {

    public CreateGroupInvite() {
        super("groups/%1$s/invites/%2$s", ActionMethod.POST, BaseResponseEntity.class);
    }
}

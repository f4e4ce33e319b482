package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * DELETE groups/<key>/invites/<uuid>: withdraws (or, by the invitee, rejects) an invite.
 */
public class RevokeGroupInvite extends AbsGroupAction<EmptyRequestEntity> {

    public RevokeGroupInvite() {
        super("groups/%1$s/invites/%2$s", ActionMethod.DELETE, BaseResponseEntity.class);
    }
}

package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST groups/<key>/invites/accept: the player accepts an invite and becomes a member.
 */
public class AcceptGroupInvite extends AbsGroupAction<EmptyRequestEntity> {

    public AcceptGroupInvite() {
        super("groups/%1$s/invites/accept", ActionMethod.POST, BaseResponseEntity.class);
    }
}

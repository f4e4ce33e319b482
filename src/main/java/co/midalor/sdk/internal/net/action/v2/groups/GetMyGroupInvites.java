/*
 * A fixed path with no key; the reply shares GroupInvitesResponseEntity with GetGroupJoinInvites,
 * the invites call for one group.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET me/groups/invites: invites sent to the player.
 */
public class GetMyGroupInvites extends AbsNetworkAction<EmptyRequestEntity> {

    public GetMyGroupInvites() {
        super("me/groups/invites", ActionMethod.GET, GroupInvitesResponseEntity.class);
    }
}

package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET me/groups: the groups the player is a member of.
 */
public class GetMyGroups extends AbsNetworkAction<EmptyRequestEntity> {

    public GetMyGroups() {
        super("me/groups", ActionMethod.GET, GroupsResponseEntity.class);
    }
}

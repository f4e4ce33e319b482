package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET me/groups?query=: the player's groups whose key or name matches.
 */
public class GetMyGroupsByQuery extends AbsNetworkAction<EmptyRequestEntity> {

    public GetMyGroupsByQuery() {
        super("me/groups", ActionMethod.GET, GroupsResponseEntity.class);
    }
}

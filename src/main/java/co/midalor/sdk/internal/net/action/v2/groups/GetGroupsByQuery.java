package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET groups?query=: the visible groups whose key or name matches.
 */
public class GetGroupsByQuery extends AbsNetworkAction<EmptyRequestEntity> {

    public GetGroupsByQuery() {
        super("groups", ActionMethod.GET, GroupsResponseEntity.class);
    }
}

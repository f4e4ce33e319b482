/*
 * Extends the base action directly, so the path "groups" is sent as it is, with no key formatting.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET groups: the visible groups.
 */
public class GetGroups extends AbsNetworkAction<EmptyRequestEntity> {

    public GetGroups() {
        super("groups", ActionMethod.GET, GroupsResponseEntity.class);
    }
}

/*
 * Uses a fixed path under "me" with no group key, but reads into the same
 * GroupApplicationsResponseEntity as GetGroupApplications.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET me/groups/applications: the player's pending applications.
 */
public class GetMyGroupApplications extends AbsNetworkAction<EmptyRequestEntity> {

    public GetMyGroupApplications() {
        super("me/groups/applications", ActionMethod.GET, GroupApplicationsResponseEntity.class);
    }
}

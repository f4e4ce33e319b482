package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET groups/<key>/applications: the pending applications to join a group.
 */
public class GetGroupApplications extends AbsGroupAction<EmptyRequestEntity> {

    public GetGroupApplications() {
        super("groups/%1$s/applications", ActionMethod.GET, GroupApplicationsResponseEntity.class);
    }
}

package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET groups/<key>/blocked: the users blocked from a group.
 */
public class GetGroupBlockedUsers extends AbsGroupAction<EmptyRequestEntity> {

    public GetGroupBlockedUsers() {
        super("groups/%1$s/blocked", ActionMethod.GET, GroupBlockedUsersResponseEntity.class);
    }
}

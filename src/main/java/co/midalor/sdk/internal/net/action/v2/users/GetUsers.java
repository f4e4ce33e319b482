/*
 * Network action for looking up users, with an empty request body and UsersResponseEntity as its
 * reply type. The controller adds the email or username query itself through prepareAction.
 */
package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.UsersResponseEntity;

/**
 * GET users?email=: the users matching the query.
 */
public class GetUsers extends AbsNetworkAction<EmptyRequestEntity> {

    public GetUsers() {
        super("", ActionMethod.GET, UsersResponseEntity.class);
    }
}

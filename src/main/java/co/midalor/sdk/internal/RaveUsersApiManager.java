/*
 * Looks up users by email or username through UsersApiController. The base class binds the request
 * and receives the reply through MyResponseProcessor, which turns it into either a published error
 * or the list of users found.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.internal.net.action.v2.me.pojo.UsersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.users.IUsersApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.users.UsersApiController;

/**
 * Looks up other users; publishes the list of users found.
 */
public class RaveUsersApiManager extends RaveBaseManager<IUsersApiResponseProcessor, UsersApiController> {

    public RaveUsersApiManager(RaveSessionMediator sessionMediator) {
        super(sessionMediator);
    }

    @Override
    public Class<UsersApiController> getApiController() {
        return UsersApiController.class;
    }

    @Override
    public IUsersApiResponseProcessor getResponseProcessor() {
        // A new processor is returned on each call; it keeps no state of its own and reports
        // through this manager's publishError and done.
        return new MyResponseProcessor();
    }

    /**
     * Publishes the users with this email or username: an empty list when there is no account.
     */
    public int checkUser(String emailOrUsername) {
        // Returns whatever bind gives for this controller request; the users arrive later through
        // GetUsers.
        return bind(getController().getUsersByEmailOrUsername(emailOrUsername));
    }

    /**
     * The method names match IUsersApiResponseProcessor's, which start with a capital letter.
     */
    public class MyResponseProcessor implements IUsersApiResponseProcessor {

        @Override
        public void Error(ErrorEntity error) {
            // Passes the server's error code and message on unchanged.
            publishError(error.getError().getCode(), error.getError().getMessage());
        }

        @Override
        public void GetUsers(UsersResponseEntity response) {
            done(response.getData().users);
        }
    }
}

package co.midalor.sdk.internal.net.action.v2.users;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up users under the "users" segment.
 */
public class UsersApiController extends AbsApiController<IUsersApiResponseProcessor> {

    private static final String PATH_SEGMENT = "users";

    public UsersApiController(Handler handler, IActionController controller) {
        super(handler, controller, PATH_SEGMENT);
    }

    /**
     * The users with this email, or this username when it has no "@" (none or one).
     */
    public int getUsersByEmailOrUsername(String emailOrUsername) {
        GetUsers action = new GetUsers();
        Map<String, String> query = new HashMap<String, String>(1);
        query.put(emailOrUsername.contains("@") ? "email" : "username", emailOrUsername);
        action.prepareAction(query);
        return initAction(action);
    }

    @Override
    public int getScheduledActionId(IAction<?> action) {
        return -1;
    }
}

/*
 * Creates an action object for each application request, gives it the app UUID and, for the
 * application lookup, an app_version parameter, then passes it to the inherited initAction and
 * returns that int result.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds actions for paths under the "applications" segment.
 */
public class ApplicationApiController extends AbsApiController<IApplicationApiResponseProcessor>
        implements IApplicationApiController {

    private static final String PATH_SEGMENT = "applications";

    public ApplicationApiController(Handler processorHandler, IActionController actionController) {
        super(processorHandler, actionController, PATH_SEGMENT);
    }

    @Override
    public int getApplication(String appUUID, String version) {
        GetApplication action = new GetApplication();
        Map<String, String> params = new HashMap<>();
        // strip the revision suffix after '-'
        if (version.contains("-")) {
            // Only the text before the first '-' is kept, so "2.4.1-17-beta" becomes "2.4.1"; a
            // version without '-' is sent unchanged.
            version = version.substring(0, version.indexOf('-'));
        }
        params.put("app_version", version);
        action.prepareAction(params);
        action.setAppUuid(appUUID);
        // The int from initAction is returned to the caller unchanged.
        return initAction(action);
    }

    @Override
    public int getGiftsType(String appUuid) {
        GetGiftTypes action = new GetGiftTypes();
        action.setAppUuid(appUuid);
        return initAction(action);
    }

    /**
     * The argument is ignored, so every action gets the same answer.
     */
    @Override
    public int getScheduledActionId(IAction<?> action) {
        // -1: no scheduled action
        return -1;
    }

}

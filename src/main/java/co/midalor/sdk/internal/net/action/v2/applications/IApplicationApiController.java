/*
 * Declares the application calls; each returns an int, and one takes a built action.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.action.v2.IAction;

public interface IApplicationApiController {

    int getApplication(String appUUID, String version);

    int getGiftsType(String appUuid);

    int getScheduledActionId(IAction<?> action);
}

/*
 * Builds a GET whose path is the application uuid alone, with the app version passed as a query
 * entry.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.applications.pojo.ApplicationConfigEntity;

/**
 * GET applications/<appUuid>?app_version=: the application's configuration.
 */
public class GetApplication extends AbsNetworkAction<EmptyRequestEntity> {

    private String appUuid;

    public GetApplication() {
        super("", ActionMethod.GET, ApplicationConfigEntity.class);
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    @Override
    public String getPath() {
        // The base path "" is not used here: appUuid "a1" gives the path "a1", and "null" if
        // setAppUuid was never called.
        return appUuid;
    }
}

/*
 * Builds a GET for an application's gift types, with the uuid put in front of the "gift_types"
 * segment.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;

/**
 * GET applications/<appUuid>/gift_types: the gift types of an application.
 */
public class GetGiftTypes extends AbsNetworkAction<EmptyRequestEntity> {

    private String appUuid;

    public GetGiftTypes() {
        super("gift_types", ActionMethod.GET, GetGiftTypesResponseEntity.class);
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    @Override
    public String getPath() {
        // Example: appUuid "a1" gives "a1/gift_types"; the uuid must be set before the path is
        // read.
        return appUuid + "/" + super.getPath();
    }
}

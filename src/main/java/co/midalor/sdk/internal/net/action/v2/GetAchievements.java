/*
 * Builds a GET whose path puts the application uuid in front of the base segment.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * GET applications/<appUuid>/achievements: an application's achievements.
 */
public class GetAchievements extends AbsNetworkAction<EmptyRequestEntity> {

    private String appUuid;

    public GetAchievements() {
        super("achievements", ActionMethod.GET, BaseResponseEntity.class);
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    @Override
    public String getPath() {
        // With appUuid "a1" this gives "a1/achievements"; setAppUuid must run first, or the path
        // starts with "null".
        return appUuid + "/" + super.getPath();
    }
}

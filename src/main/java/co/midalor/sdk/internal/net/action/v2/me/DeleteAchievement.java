/*
 * Deletes one achievement of the player, building its path from the uuid set before getPath is
 * called.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * DELETE me/achievements/<uuid>: resets an achievement.
 */
public class DeleteAchievement extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "achievements";

    /**
     * Null until setAchievementUuid runs, and string concatenation then yields achievements/null.
     */
    private String achievementUuid;

    public void setAchievementUuid(String achievementUuid) {
        this.achievementUuid = achievementUuid;
    }

    public DeleteAchievement() {
        super(PATH, ActionMethod.DELETE, BaseResponseEntity.class);
    }

    /**
     * The constructor passes only PATH, so this override appends the uuid; uuid abc gives
     * achievements/abc.
     */
    @Override
    public String getPath() {
        return PATH + "/" + achievementUuid;
    }
}

/*
 * Lists the player's achievements with a fixed GET, parsed only into BaseResponseEntity; PATH is
 * DeleteAchievement's base path without a uuid.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * GET me/achievements: the player's achievements.
 */
public class GetAchievements extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "achievements";

    public GetAchievements() {
        super(PATH, ActionMethod.GET, BaseResponseEntity.class);
    }
}

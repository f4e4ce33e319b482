/*
 * Fetches the next achievement the player can reach by a fixed GET, parsed only as a
 * BaseResponseEntity; GetAchievementNextContacts extends this path with /contacts.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * GET me/achievements/next: the next achievement to reach.
 */
public class GetNextAchievement extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "achievements/next";

    public GetNextAchievement() {
        super(PATH, ActionMethod.GET, BaseResponseEntity.class);
    }
}

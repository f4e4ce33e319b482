/*
 * Fetches contacts tied to the player's next achievement by a fixed GET path, reading the reply
 * only as a BaseResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * GET me/achievements/next/contacts: contacts near the next achievement.
 */
public class GetAchievementNextContacts extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "achievements/next/contacts";

    public GetAchievementNextContacts() {
        super(PATH, ActionMethod.GET, BaseResponseEntity.class);
    }
}

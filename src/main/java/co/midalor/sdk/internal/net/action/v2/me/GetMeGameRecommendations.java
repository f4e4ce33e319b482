/*
 * Fetches recommended games by GET into ApplicationsResponseEntity; its request type parameter is
 * plain Object rather than EmptyRequestEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.pojo.ApplicationsResponseEntity;

/**
 * GET me/recommendations?offset=&limit=&app_uuid=: games recommended to the player.
 */
public class GetMeGameRecommendations extends AbsNetworkAction<Object> {

    private static final String PATH = "recommendations";

    public GetMeGameRecommendations() {
        super(PATH, ActionMethod.GET, ApplicationsResponseEntity.class);
    }
}

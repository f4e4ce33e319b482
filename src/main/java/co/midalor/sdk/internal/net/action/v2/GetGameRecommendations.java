/*
 * A GET on the fixed path "recommendations" whose reply is read into ApplicationsResponseEntity;
 * its paging values arrive only as query entries.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.ApplicationsResponseEntity;

/**
 * GET applications/recommendations?offset=&limit=&app_uuid=: games recommended to any player.
 */
public class GetGameRecommendations extends AbsNetworkAction<Object> {

    public GetGameRecommendations() {
        super("recommendations", ActionMethod.GET, ApplicationsResponseEntity.class);
    }
}

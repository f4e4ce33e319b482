/*
 * Lists gift requests the player received by a fixed GET into GiftRequestsResponseEntity;
 * RequestGift posts to the same requests path.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GiftRequestsResponseEntity;

/**
 * GET me/requests: gift requests received.
 */
public class GetGiftRequests extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "requests";

    public GetGiftRequests() {
        super(PATH, ActionMethod.GET, GiftRequestsResponseEntity.class);
    }
}

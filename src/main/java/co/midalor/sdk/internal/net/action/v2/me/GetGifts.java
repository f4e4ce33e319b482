/*
 * Lists gifts the player received by a fixed GET into GiftsResponseEntity; GetGiftsCount reads
 * gifts/count below the same path.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GiftsResponseEntity;

/**
 * GET me/gifts: gifts received.
 */
public class GetGifts extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "gifts";

    public GetGifts() {
        super(PATH, ActionMethod.GET, GiftsResponseEntity.class);
    }
}

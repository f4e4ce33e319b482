/*
 * Reads the player's gift count by a fixed GET below the gifts path, parsing the reply only as a
 * BaseResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * GET me/gifts/count: number of gifts received.
 */
public class GetGiftsCount extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "gifts/count";

    public GetGiftsCount() {
        super(PATH, ActionMethod.GET, BaseResponseEntity.class);
    }
}

package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftResponseEntity;

import java.util.List;

/**
 * POST me/requests {"gift_type_uuid", "gift_type_key", "users"}: asks users for a gift. As with
 * SendGift, the gift type is named by its uuid (first argument) or by its key (second).
 */
public class RequestGift extends AbsNetworkAction<SendGiftRequestEntity> implements IPendingAction {

    /**
     * Public no-argument constructor required by Java Externalizable.
     */
    public RequestGift() {
    }

    public RequestGift(final String giftTypeUuid, final String giftTypeKey, final List<String> users) {
        super("requests", ActionMethod.POST, SendGiftResponseEntity.class);
        initEntity(new IAction.RequestEntityBuilder<SendGiftRequestEntity>() {
            private static final long serialVersionUID = 1L;

            @Override
            public SendGiftRequestEntity initRequestEntityBuilder() {
                return new SendGiftRequestEntity(giftTypeUuid, giftTypeKey, users);
            }
        });
    }
}

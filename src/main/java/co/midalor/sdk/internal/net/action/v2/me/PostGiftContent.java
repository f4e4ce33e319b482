/*
 * Posts gift content whose four values are fixed at construction. The constructor wraps them in an
 * anonymous builder and hands it to initEntity, which creates the request entity from them.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGiftContentRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GiftContentResponseEntity;

/**
 * POST me/gift_content {"source", "ref", "count", "gift_key"}: attaches a gift key to an external
 * request id, for the count of recipients it went to.
 */
public class PostGiftContent extends AbsNetworkAction<PostGiftContentRequestEntity> {

    /**
     * The argument names differ from the entity fields: contentType becomes source, key becomes
     * ref and url becomes the gift key, while count is copied as it is.
     */
    public PostGiftContent(final String contentType, final int count, final String key, final String url) {
        super("gift_content", ActionMethod.POST, GiftContentResponseEntity.class);
        initEntity(new IAction.RequestEntityBuilder<PostGiftContentRequestEntity>() {
            private static final long serialVersionUID = 1L;

            @Override
            public PostGiftContentRequestEntity initRequestEntityBuilder() {
                PostGiftContentRequestEntity entity = new PostGiftContentRequestEntity();
                entity.setSource(contentType);
                entity.setCount(count);
                entity.setRef(key);
                entity.setGiftKey(url);
                return entity;
            }
        });
    }
}

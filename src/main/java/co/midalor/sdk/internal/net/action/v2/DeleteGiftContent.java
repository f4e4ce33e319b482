package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.GiftContentResponseEntity;

/**
 * DELETE applications/gift_content/<source>/<externalId>: detaches the gift key from an external
 * request id and returns it.
 */
public class DeleteGiftContent extends AbsNetworkAction<EmptyRequestEntity> {

    private String source;
    private String externalId;

    public DeleteGiftContent(String source, String externalId) {
        super(GetGiftContent.PATH, ActionMethod.DELETE, GiftContentResponseEntity.class);
        this.source = source;
        this.externalId = externalId;
    }

    @Override
    public String getPath() {
        return GetGiftContent.PATH + "/" + source + "/" + externalId;
    }
}

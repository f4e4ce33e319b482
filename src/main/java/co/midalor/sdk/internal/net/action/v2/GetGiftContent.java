/*
 * Builds a GET whose path ends with the source and external id passed to the constructor.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.GiftContentResponseEntity;

/**
 * GET applications/gift_content/<source>/<externalId>: the gift key attached to an external
 * request id.
 */
public class GetGiftContent extends AbsNetworkAction<EmptyRequestEntity> {

    /**
     * Package-private so that DeleteGiftContent can build the same path.
     */
    static final String PATH = "gift_content";

    private String source;
    private String externalId;

    public GetGiftContent(String source, String externalId) {
        super(PATH, ActionMethod.GET, GiftContentResponseEntity.class);
        this.source = source;
        this.externalId = externalId;
    }

    @Override
    public String getPath() {
        // Example: source "s" and externalId "x" give "gift_content/s/x"; neither part is
        // URL-encoded.
        return PATH + "/" + source + "/" + externalId;
    }
}

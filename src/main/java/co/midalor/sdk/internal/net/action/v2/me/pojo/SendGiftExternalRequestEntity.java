/*
 * Request body for sending a gift to external network ids: a gift type key plus Facebook and
 * Google+ id lists. It has only a constructor and getters, so the fields are fixed once it is
 * built. The lists themselves belong to the caller and are not copied.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * {"gift_type_key", "facebook_uids", "gplus_uids"}
 */
public class SendGiftExternalRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String giftTypeKey;
    private List<String> facebookUids;
    private List<String> gplusUids;

    public SendGiftExternalRequestEntity(String giftTypeKey, List<String> facebookUids, List<String> gplusUids) {
        this.giftTypeKey = giftTypeKey;
        this.facebookUids = facebookUids;
        this.gplusUids = gplusUids;
    }

    public String getGiftTypeKey() {
        return giftTypeKey;
    }

    public List<String> getFacebookUids() {
        return facebookUids;
    }

    public List<String> getGplusUids() {
        return gplusUids;
    }

}

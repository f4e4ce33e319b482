/*
 * Request body for sending a gift to users by uuid, naming the gift type both by uuid and by key.
 * It is built once through the constructor and has no setters. The users list is kept by
 * reference, so changes the caller makes later still show.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * {"gift_type_uuid", "gift_type_key", "users": [uuid...]}
 */
public class SendGiftRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String giftTypeUuid;
    private String giftTypeKey;
    private List<String> users;

    public SendGiftRequestEntity(String giftTypeUuid, String giftTypeKey, List<String> users) {
        this.giftTypeUuid = giftTypeUuid;
        this.giftTypeKey = giftTypeKey;
        this.users = users;
    }

    public String getGiftTypeUuid() {
        return giftTypeUuid;
    }

    public String getGiftTypeKey() {
        return giftTypeKey;
    }

    public List<String> getUsers() {
        return users;
    }

}

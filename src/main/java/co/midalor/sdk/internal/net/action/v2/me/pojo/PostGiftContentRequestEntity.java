/*
 * Request body linking a gift key to an external reference. The body also carries the source and a
 * count; it has a setter for each field.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * {"source", "ref", "count", "gift_key"}: attaches a gift key to an external request id.
 */
public class PostGiftContentRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String source;
    private String ref;
    /**
     * A primitive int, so an unset count reads as 0 and never as null.
     */
    private int count;
    private String giftKey;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGiftKey() {
        return giftKey;
    }

    public void setGiftKey(String giftKey) {
        this.giftKey = giftKey;
    }

}

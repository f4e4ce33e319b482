/*
 * Twitter credential pair nested under the twitter key of PostTwitterMessageEntity. Key and secret
 * start null and are set separately.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

public class TwitterEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String secret;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

}

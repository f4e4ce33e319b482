/*
 * Holds a tweet with an image as three flat strings: token key, token secret and message.
 * PostTwitterMessageEntity nests its credentials in a TwitterEntity instead. All three fields
 * start null and are stored as given.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Form fields of a tweet with an image.
 */
public class PostTwitterMessageWithMediaEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tokenKey;
    private String tokenSecret;
    private String message;

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}

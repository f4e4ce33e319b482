/*
 * Holds the message text and token sent with an image in a Facebook post. Unlike the JSON bodies
 * here, it keeps the token as a plain field instead of nesting a FacebookEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Form fields of a Facebook post with an image.
 */
public class PostFacebookMessageWithMediaEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    private String token;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}

/*
 * Request body for a Facebook brag: the FacebookEntity token wrapper plus the message text. Both
 * start null, so the caller must set a FacebookEntity before it can reach a token.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * {"facebook": {"token"}, "message"}
 */
public class PostFbBragEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private FacebookEntity facebook;
    private String message;

    public FacebookEntity getFacebook() {
        return facebook;
    }

    public void setFacebook(FacebookEntity facebook) {
        this.facebook = facebook;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}

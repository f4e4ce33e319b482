/*
 * Request body for a tweet: a nested TwitterEntity with key and secret, plus the message text.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * {"twitter": {"key", "secret"}, "message"}
 */
public class PostTwitterMessageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private TwitterEntity twitter;
    private String message;

    /**
     * The constructor creates an empty TwitterEntity, so callers can fill in key and secret
     * through getTwitter() without a null check. setTwitter can still replace it, including with
     * null.
     */
    public PostTwitterMessageEntity() {
        twitter = new TwitterEntity();
    }

    public TwitterEntity getTwitter() {
        return twitter;
    }

    public void setTwitter(TwitterEntity twitter) {
        this.twitter = twitter;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}

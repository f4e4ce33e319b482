/*
 * Request body that posts a Facebook token. The accessor name already yields the facebook key, so
 * no annotation is needed here, unlike in PostFacebookContactsRequestEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * {"facebook": {"token"}}
 */
public class PostFacebookTokenRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private FacebookEntity facebook;

    public FacebookEntity getFacebook() {
        return facebook;
    }

    public void setFacebook(FacebookEntity facebook) {
        this.facebook = facebook;
    }

}

/*
 * Token holder placed under the facebook key by the token, contacts and brag request bodies.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

public class FacebookEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}

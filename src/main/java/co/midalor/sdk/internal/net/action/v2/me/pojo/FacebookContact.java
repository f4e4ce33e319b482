/*
 * One entry of the Facebook contacts reply, pairing a User with its source string in public
 * fields.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import java.io.Serializable;

/**
 * A Facebook friend.
 */
public class FacebookContact implements Serializable {

    private static final long serialVersionUID = 1L;

    public User user;
    public String source;
}

package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import java.io.Serializable;
import java.util.List;

/**
 * A contact: the user and the sources it comes from.
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    public User user;
    public List<String> source;
    public String third_party_source;
}

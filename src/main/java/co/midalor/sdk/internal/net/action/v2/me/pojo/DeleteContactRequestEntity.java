/*
 * Request body that wraps the User to remove from the contacts; setUsers keeps the given User
 * object rather than a copy.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import java.io.Serializable;

/**
 * {"user": {"uuid"}}
 */
public class DeleteContactRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

}

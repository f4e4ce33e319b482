/*
 * Reply holder for user lists: data wraps a Container with a public list of User. GetUsers names
 * this class as its reply type, and the controller base passes the reply to the processor's
 * GetUsers method.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetMeUsersByAppUuid: {"data": {"users": [...]}}.
 */
public class UsersResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<User> users;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

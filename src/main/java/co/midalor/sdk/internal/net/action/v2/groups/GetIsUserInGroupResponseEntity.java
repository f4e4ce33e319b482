/*
 * Mirrors the membership reply: data holds a container with the one is_member value.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import java.io.Serializable;

/**
 * {"data": {"is_member": "true"|"false"}}.
 */
public class GetIsUserInGroupResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class UserInGroupContainer implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * This is a String, not a boolean, so reading it as a flag needs a comparison or
         * Boolean.parseBoolean.
         */
        public String is_member;
    }

    private UserInGroupContainer data;

    public UserInGroupContainer getData() {
        return data;
    }

    public void setData(UserInGroupContainer data) {
        this.data = data;
    }
}

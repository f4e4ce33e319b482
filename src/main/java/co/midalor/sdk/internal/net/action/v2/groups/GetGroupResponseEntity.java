/*
 * Mirrors the nesting of a single-group reply: the outer object holds data, and its Container
 * holds the group.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.Group;
import java.io.Serializable;

/**
 * {"data": {"group": {"key", "display_name", "is_private", "is_visible", "is_closed", "is_admin", "is_user_member"}}}.
 */
public class GetGroupResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A public field whose name matches the reply's "group" key.
         */
        public Group group;
    }

    /**
     * Null until setData runs.
     */
    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

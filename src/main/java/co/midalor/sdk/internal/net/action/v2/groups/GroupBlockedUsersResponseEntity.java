/*
 * Mirrors the reply of GetGroupBlockedUsers, where data wraps the list of blocked users.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupMemberBlock;
import java.io.Serializable;
import java.util.List;

/**
 * {"data": {"users": [...]}}.
 */
public class GroupBlockedUsersResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The field name matches the "users" key; each entry is a GroupMemberBlock.
         */
        public List<GroupMemberBlock> users;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

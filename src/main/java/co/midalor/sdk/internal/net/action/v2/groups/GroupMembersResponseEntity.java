/*
 * Mirrors the reply of GetGroupMembers, where data wraps the member list; the entry fields are
 * listed above.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupMember;
import java.io.Serializable;
import java.util.List;

/**
 * {"data": {"members": [{"uuid", "name", "display_name", "username", "profile_image_url", "role"}]}}.
 */
public class GroupMembersResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The field name must match the reply's "members" key; each entry is a GroupMember.
         */
        public List<GroupMember> members;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

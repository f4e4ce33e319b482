/*
 * Mirrors an invites reply, which both GetGroupJoinInvites and GetMyGroupInvites read into.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupInvite;
import java.io.Serializable;
import java.util.List;

/**
 * {"data": {"invites": [{"key", "uuid", "display_name", ..., "sent_at"}]}}.
 */
public class GroupInvitesResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The field name must match the reply's "invites" key; each entry is a GroupInvite.
         */
        public List<GroupInvite> invites;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

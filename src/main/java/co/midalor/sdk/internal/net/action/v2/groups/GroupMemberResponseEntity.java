/*
 * Mirrors the reply of GetGroupMember, where data wraps a single member object.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupMember;
import java.io.Serializable;

/**
 * {"data": {"member": {...}}}.
 */
public class GroupMemberResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A single GroupMember whose field name matches the "member" key.
         */
        public GroupMember member;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

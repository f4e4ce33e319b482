/*
 * Mirrors an applications reply, which both GetGroupApplications and GetMyGroupApplications read
 * into.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupApplication;
import java.io.Serializable;
import java.util.List;

/**
 * {"data": {"applications": [{"key", "uuid", "display_name", ..., "sent_at"}]}}.
 */
public class GroupApplicationsResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The field name must match the reply's "applications" key; each entry is a
         * GroupApplication.
         */
        public List<GroupApplication> applications;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

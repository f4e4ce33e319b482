/*
 * Reply holder for pending gift requests: data wraps a Container whose public requests list holds
 * GiftRequest items. Both levels stay null until set.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.GiftRequest;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetGiftRequests: {"data": {"requests": [...]}}.
 */
public class GiftRequestsResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<GiftRequest> requests;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

/*
 * Reply holder for identities: data wraps a Container whose identities list is typed as Object.
 * Each element keeps whatever type the parser produced, so callers must cast it.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetIdentities: {"data": {"identities": [...]}}.
 */
public class IdentitiesResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Object> identities;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

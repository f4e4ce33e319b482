/*
 * Reply holder for Facebook contacts: data wraps a Container whose public contacts list holds
 * FacebookContact entries. Every level is Serializable, because the controller base reads parsed
 * replies out of a Bundle with getSerializable.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetFacebookContacts: {"data": {"contacts": [{"user", "source"}]}}.
 */
public class FacebookContactsResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<FacebookContact> contacts;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

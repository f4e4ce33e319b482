/*
 * Wraps the contact list in a data container that matches the nested reply JSON, where each
 * Contact pairs a user with its sources.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetContacts and GetFriendsForApplication: {"data": {"contacts": [{"user", "source", "third_party_source"}]}}.
 */
public class ContactsResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Contact> contacts;
    }

    /**
     * Null until setData runs, so readers must check it before reaching contacts.
     */
    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}

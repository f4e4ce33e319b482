package co.midalor.sdk.internal.net.action.v2.enums;

import java.io.Serializable;

/**
 * Where uploaded contacts come from. The token sources carry their access token as extra data.
 */
public enum ContactsSource implements Serializable {
    CONTACTS, GG, FACEBOOK, GPLUS, GOOGLE;

    /**
     * The access token of a token source; nothing sets one yet.
     */
    private String extraData;

    public String getExtraData() {
        return extraData;
    }

    /**
     * "contacts" for the phone book and username lists, "contacts/facebook" etc. for the token
     * sources.
     */
    public String getPathWithSource(String base) {
        switch (this) {
            case CONTACTS:
            case GG:
                return base;
            default:
                return base + "/" + name().toLowerCase();
        }
    }
}

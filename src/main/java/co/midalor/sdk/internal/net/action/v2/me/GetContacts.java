/*
 * Lists the player's contacts by GET into ContactsResponseEntity, taking a
 * GetContactsRequestEntity as its request type rather than the empty one that the other GETs here
 * use.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsRequestEntity;

/**
 * GET me/contacts[?with_third_party=&offset=&limit=]: the player's contacts.
 */
public class GetContacts extends AbsNetworkAction<GetContactsRequestEntity> {

    private static final String PATH = "contacts";

    public GetContacts() {
        super(PATH, ActionMethod.GET, ContactsResponseEntity.class);
    }
}

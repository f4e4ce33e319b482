/*
 * Lists the player's Facebook friends by a fixed GET; it shares the contacts/facebook path with
 * PostMeFacebookContacts, which sends a POST to it instead.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContactsResponseEntity;

/**
 * GET me/contacts/facebook: the player's Facebook friends.
 */
public class GetFacebookContacts extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "contacts/facebook";

    public GetFacebookContacts() {
        super(PATH, ActionMethod.GET, FacebookContactsResponseEntity.class);
    }
}

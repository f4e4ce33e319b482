/*
 * Sends a Facebook token in the body of a POST to contacts/facebook, the same path
 * GetFacebookContacts reads by GET, and gets back only a base status reply.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookTokenRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST me/contacts/facebook {"facebook": {"token"}}: adds the Facebook friends as contacts.
 */
public class PostMeFacebookContacts extends AbsNetworkAction<PostFacebookTokenRequestEntity> {

    private static final String PATH = "contacts/facebook";

    public PostMeFacebookContacts() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }
}

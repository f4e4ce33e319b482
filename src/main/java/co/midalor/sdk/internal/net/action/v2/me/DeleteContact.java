/*
 * Removes a contact by DELETE, with the user uuid in the body rather than the path; PATH is the
 * same contacts path that GetContacts reads by GET.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * DELETE me/contacts {"user": {"uuid"}}: removes a contact.
 */
public class DeleteContact extends AbsNetworkAction<DeleteContactRequestEntity> {

    private static final String PATH = "contacts";

    public DeleteContact() {
        super(PATH, ActionMethod.DELETE, BaseResponseEntity.class);
    }
}

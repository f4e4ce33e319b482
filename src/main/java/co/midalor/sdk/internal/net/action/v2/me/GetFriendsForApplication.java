/*
 * Lists the player's contacts who play a given application, with the app uuid placed in the path;
 * the reply has the same ContactsResponseEntity shape as GetContacts.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContactsResponseEntity;

/**
 * GET me/contacts/applications/<appUuid>: contacts who play an application.
 */
public class GetFriendsForApplication extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "contacts/applications";

    /**
     * Set before getPath; its getter lets the reply handler, which receives this action, tell
     * which application the contacts belong to.
     */
    private String appUuid;

    public String getAppUuid() {
        return appUuid;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public GetFriendsForApplication() {
        super(PATH, ActionMethod.GET, ContactsResponseEntity.class);
    }

    @Override
    public String getPath() {
        // A null appUuid yields contacts/applications/null.
        return PATH + "/" + appUuid;
    }
}

/*
 * Fetches random users of an application, with the app uuid in the path and exclude_contacts and
 * limit kept in a map that each setter updates and hands to prepareAction again.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.UsersResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * GET me/applications/<appUuid>/users?exclude_contacts=&limit=: random players of an application.
 */
public class GetMeUsersByAppUuid extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "applications";

    private String appUuid;
    /**
     * Shared by both setters, each of which adds or overwrites one key, so calling setLimit twice
     * keeps only the last limit and leaves exclude_contacts as it was.
     */
    private final Map<String, String> query = new HashMap<String, String>();

    public GetMeUsersByAppUuid() {
        super(PATH, ActionMethod.GET, UsersResponseEntity.class);
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public void setExcludeContacts(boolean excludeContacts) {
        query.put("exclude_contacts", Boolean.toString(excludeContacts));
        // The whole map is passed each time, so a later setter call still carries the value set by
        // the earlier one.
        prepareAction(query);
    }

    public void setLimit(int limit) {
        query.put("limit", Integer.toString(limit));
        prepareAction(query);
    }

    @Override
    public String getPath() {
        return PATH + "/" + appUuid + "/users";
    }
}

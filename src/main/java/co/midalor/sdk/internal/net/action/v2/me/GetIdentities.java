/*
 * Lists the player's identities, either across applications or for the current one, chosen once by
 * the constructor flag.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.IdentitiesResponseEntity;

/**
 * GET me/identities[/application]: the player's accounts (in all applications or in this one).
 */
public class GetIdentities extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "identities";

    private boolean forApplication;

    public GetIdentities(boolean forApplication) {
        super(PATH, ActionMethod.GET, IdentitiesResponseEntity.class);
        this.forApplication = forApplication;
    }

    @Override
    public String getPath() {
        // True gives identities/application and false leaves identities; there is no setter, so
        // switching needs a new action.
        return forApplication ? PATH + "/application" : PATH;
    }
}

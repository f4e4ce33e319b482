package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.StartedSdkTest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK started against the server stand-in as a guest ({@link #me}), with other players of the
 * same application to meet there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialJobTest extends StartedSdkTest {

    protected String appUuid;
    protected String me;

    @Before
    public void readGuest() {
        appUuid = RaveSettings.get(RaveSettings.General.ApplicationID);
        me = MidaLor.getCurrentUser().getRaveId();
    }

    /** A player of this application with the given profile fields, e.g. "username", "bob". */
    OtherPlayer player(String... profile) throws Exception {
        return new OtherPlayer(server.getUrl(), appUuid, profile);
    }
}

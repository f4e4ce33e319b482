package co.midalor.sdk.core;

import static org.junit.Assert.assertNull;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveSettings;
import co.midalor.server.RaveServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK started against the server stand-in as a guest ({@link #me}), with other players of the
 * same application to meet there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialJobTest {

    protected RaveServerStandIn server;
    protected String appUuid;
    protected String me;

    @Before
    public void startSdk() throws Exception {
        server = RaveServerStandIn.start(0);
        assertNull(MidaLorTestSupport.initialize(RuntimeEnvironment.getApplication(), server.getUrl()));
        appUuid = RaveSettings.get(RaveSettings.General.ApplicationID);
        me = MidaLor.getCurrentUser().getRaveId();
    }

    @After
    public void stopSdk() throws Exception {
        if (server != null) {
            server.stop();
        }
        MidaLorTestSupport.forgetSdk();
    }

    /** A player of this application with the given profile fields, e.g. "username", "bob". */
    OtherPlayer player(String... profile) throws Exception {
        return new OtherPlayer(server.getUrl(), appUuid, profile);
    }
}

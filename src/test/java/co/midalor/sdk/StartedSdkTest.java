package co.midalor.sdk;

import static org.junit.Assert.assertNull;

import android.content.Context;

import co.midalor.server.RaveServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * A test that starts the server stand-in and the SDK (a guest session) before each test, and stops
 * and forgets them after it.
 */
public abstract class StartedSdkTest {

    protected RaveServerStandIn server;

    /** The context the SDK starts with. */
    protected Context startContext() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void startSdk() throws Exception {
        server = RaveServerStandIn.start(0);
        assertNull(MidaLorTestSupport.initialize(startContext(), server.getUrl()));
    }

    @After
    public void stopSdk() throws Exception {
        server.stop();
        MidaLorTestSupport.forgetSdk();
    }
}

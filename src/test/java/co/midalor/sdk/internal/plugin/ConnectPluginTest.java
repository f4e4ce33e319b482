package co.midalor.sdk.internal.plugin;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectPluginTest {

    private ConnectTestSupport sdk;

    @After
    public void tearDown() throws Exception {
        if (sdk != null) {
            sdk.stop();
        }
    }

    @Test
    public void loginWithFacebookThenTheSameAccountAgainFindsTheSameUser() throws Exception {
        sdk = ConnectTestSupport.start("Facebook");
        String guest = MidaLor.getCurrentUser().getRaveId();
        sdk.signInToFacebook("fb-1", "Ann");

        assertNull(complete(l -> MidaLor.loginWith("Facebook", l)));
        assertTrue(MidaLor.isAuthenticated());
        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertEquals("fb-1", MidaLor.getCurrentUser().getFacebookId());
        assertTrue(MidaLor.isPluginReady("Facebook"));

        assertNull(complete(l -> MidaLor.authenticationManager.logOut(l)));
        assertFalse(MidaLor.isAuthenticated());
        assertNotEquals(guest, MidaLor.getCurrentUser().getRaveId());
        sdk.signInToFacebook("fb-1", "Ann");

        assertNull(complete(l -> MidaLor.loginWith("Facebook", l)));
        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isAuthenticated());
    }
}

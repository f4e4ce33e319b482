/*
 * Checks cross-app login end to end against the test server: a sign-in made under one application
 * ID is picked up by a fresh start of this app, which begins as its own guest. The first steps
 * show the cross-app login state moving from no permission to none once external storage may be
 * written. The later steps show the guest replaced by the shared user, the device registered, the
 * guest's blocked list carried over, and the opted-out state.
 */
package co.midalor.sdk;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.OtherPlayer;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveCALState;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrossAppLoginTest extends StartedSdkTest {

    @Test
    public void aGuestTakesOverTheLoginAnotherAppOfThePublisherShared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without WRITE_EXTERNAL_STORAGE the state is STATE_NO_PERMISSION; granting it through the
        // Robolectric shadow is what moves it to STATE_NONE.
        assertEquals(RaveCALState.STATE_NO_PERMISSION, RaveAuthentication.getCALState());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(RaveCALState.STATE_NONE, RaveAuthentication.getCALState());

        // The other app signs in on this device.
        RaveSettings.set(RaveSettings.General.ApplicationID, "0a0b0c0d0e0f40718293a4b5c6d7e8f9");
        assertNull(complete(l -> MidaLor.authenticationManager.signUpWithEmail("gus@example.com", "secret1", l)));
        assertNull(complete(l -> MidaLor.authenticationManager.signInWithEmail("gus@example.com", "secret1", l)));
        String gusId = MidaLor.getCurrentUser().getRaveId();

        // This app, installed beside it, starts with a guest of its own.
        MidaLorTestSupport.forgetSdk();
        // Forgetting the SDK and clearing both preference files drops this app's own session, so
        // initialize below logs in a new guest rather than restoring Gus.
        app.getSharedPreferences("RaveLoginSystem", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("MidaLor", Context.MODE_PRIVATE).edit().clear().commit();
        assertNull(MidaLorTestSupport.initialize(app, server.getUrl()));
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertNotEquals(gusId, MidaLor.getCurrentUser().getRaveId());
        // Eve exists so the guest has a block to carry over; the end of the test finds her in the
        // merged user's blocked list.
        String eveId = new OtherPlayer(server.getUrl(), RaveSettings.get(RaveSettings.General.ApplicationID), "display_name", "Eve").raveId;
        assertNull(complete(l -> RaveUsers.blockUser(RaveUserReference.byRaveId(eveId), l)));

        assertNull(complete(RaveAuthentication::checkCrossAppLogin));
        assertEquals(gusId, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isAuthenticated());
        assertTrue(server.getCalls().contains("POST me/device"));
        // The guest was merged into the shared user, with its blocks.
        AccountTestSupport.Reply<List<RaveUser>> blocked = new AccountTestSupport.Reply<>();
        RaveUsers.fetchBlockedUsers(blocked::set);
        assertEquals(eveId, blocked.await().value.get(0).getRaveId());

        RaveAuthentication.setCALOptOut(true);
        assertEquals(RaveCALState.STATE_OPTED_OUT, RaveAuthentication.getCALState());
        RaveAuthentication.setCALOptOut(false);
    }
}

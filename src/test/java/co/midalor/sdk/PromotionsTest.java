/*
 * Checks that the recommended apps are the server's other applications. They come from
 * "me/recommendations" while a session exists, and from "applications/recommendations" after a
 * logout with AutoGuestLogin off. setUp registers Chess and Go on the server before the SDK
 * starts. tearDown sets AutoGuestLogin back to true because the test turns it off.
 */
package co.midalor.sdk;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.core.RaveApplication;
import co.midalor.server.GameRoutes;
import co.midalor.server.RaveServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    private RaveServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = RaveServerStandIn.start(0);
        GameRoutes game = server.getState().area(GameRoutes.class);
        game.addApplication("c0ffee00c0ffee00c0ffee00c0ffee00", "Chess");
        game.addApplication("90909090909090909090909090909090", "Go");
        assertNull(MidaLorTestSupport.initialize(RuntimeEnvironment.getApplication(), server.getUrl()));
    }

    @After
    public void tearDown() throws Exception {
        RaveSettings.set(RaveSettings.General.AutoGuestLogin, true);
        server.stop();
        MidaLorTestSupport.forgetSdk();
    }

    @Test
    public void recommendedAppsAreTheOtherApplicationsLoggedInAndNot() throws Exception {
        // Nothing is listed before the first update.
        assertTrue(MidaLor.promotionsManager.getRecommendedApps().isEmpty());
        assertNull(complete(MidaLor.promotionsManager::updateRecommendedApps));
        // A second update still yields the two names, so the list is not appended to twice.
        assertNull(complete(MidaLor.promotionsManager::updateRecommendedApps));
        assertEquals("[Chess, Go]", names());
        assertTrue(server.getCalls().contains("GET me/recommendations"));

        RaveSettings.set(RaveSettings.General.AutoGuestLogin, false);
        // With AutoGuestLogin off, logOut leaves no session instead of a new guest.
        assertNull(complete(MidaLor.authenticationManager::logOut));
        assertFalse(MidaLor.isLoggedIn());
        // Draughts is added only after logout, so its presence shows that the logged-out route
        // refetched the list.
        server.getState().area(GameRoutes.class).addApplication("12121212121212121212121212121212", "Draughts");
        assertNull(complete(MidaLor.promotionsManager::updateRecommendedApps));
        assertTrue(server.getCalls().contains("GET applications/recommendations"));
        assertEquals("[Chess, Draughts, Go]", names());
    }

    /**
     * Sorting makes the result independent of the server's order, and the list's toString gives
     * the "[Chess, Go]" form compared above.
     */
    private static String names() {
        return MidaLor.promotionsManager.getRecommendedApps().stream().map(RaveApplication::getName).sorted().toList().toString();
    }
}

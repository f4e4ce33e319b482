package co.midalor.sdk;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertNull;

import co.midalor.sdk.core.RaveUsersManager;

/**
 * The game jobs' tests' application, and their players: one who is no longer a guest, a new guest.
 */
final class GameTestSupport {

    static final String APP = "5f0c2a9be1d34c7a8e61f3b2d4c59a07";

    private GameTestSupport() {
    }

    /**
     * Gives the current player a display name, and that name in lower case as username, which
     * makes them a personalized player, no longer a guest.
     */
    static void personalize(String displayName) throws Exception {
        RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
        changes.setDisplayName(displayName);
        changes.setUsername(displayName.toLowerCase());
        assertNull(complete(listener -> MidaLor.usersManager.pushUserChanges(changes, listener)));
    }

    /** Logs out; the SDK then logs in as a new guest. */
    static void newGuest() throws Exception {
        assertNull(complete(listener -> MidaLor.authenticationManager.logOut(listener)));
    }
}

/*
 * Runs the pack's BigFish login provider end to end against two local servers: the SDK's and the
 * sign-up / sign-in server. login() gives the provider an authenticator that runs a sign-up or a
 * sign-in through SusiAPI and passes on the token or the error text. It then starts the login and
 * returns the first result the listener recorded. The listener is added in startSdk, so a test
 * that restarts the SDK gets a new one by calling startSdk again.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.login.LoginProvider;
import co.midalor.sdk.login.LoginProviderCallbackListener;
import co.midalor.sdk.login.LoginProviderProfile;
import co.midalor.server.RaveServerStandIn;

import com.telvator.susiserver.SusiServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The BigFish login: a Big Fish token from the sign-up / sign-in server, accepted by the SDK's
 * server for the account it names.
 */
@RunWith(RobolectricTestRunner.class)
public class BigFishLoginTest {

    private RaveServerStandIn server;
    private SusiServerStandIn susi;
    /**
     * Each login callback adds one entry holding the LoginResult and the PostLoginResult, in that
     * order.
     */
    private final List<Object[]> results = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        server = RaveServerStandIn.start(0);
        susi = SusiServerStandIn.start(0);
        // Both servers start before the SDK, because startSdk reads their URLs.
        startSdk();
    }

    private void startSdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(null, MidaLorTestSupport.initialize(context, server.getUrl()));
        // Points SusiAPI's server setting at the local sign-up server before the scene pack is
        // initialized.
        RaveSettings.set(SusiAPI.SERVER_URL_SETTING, susi.getUrl());
        BigFishScenePack.initializeScenePack();
        // The provider is looked up by name, so it only exists once initializeScenePack has run.
        provider().addListener(new LoginProviderCallbackListener() {
            @Override
            public void onLoginResult(LoginProvider p, LoginProvider.LoginResult result, LoginProvider.PostLoginResult postLoginResult) {
                results.add(new Object[] {result, postLoginResult});
            }

            @Override
            public void onProfileRetrieved(LoginProviderProfile profile) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        susi.stop();
        // forgetSdk runs last, so the next test initializes its SDK from the start again.
        MidaLorTestSupport.forgetSdk();
    }

    private static BigFishLoginProvider provider() {
        return (BigFishLoginProvider) MidaLor.getManager().getLoginProvider("BigFish");
    }

    /** Logs in with the BigFish login, its token coming from a sign-up or a sign-in. */
    private Object[] login(final String email, final String password, final boolean signUp) throws Exception {
        results.clear();
        // Clearing the results makes this login's result the first entry. Clearing the cached
        // token means no earlier token is carried into this login.
        provider().cacheToken(null);
        provider().setAuthenticator(new BigFishLoginProvider.Authenticator() {
            @Override
            public void authenticate(final ResultHandler handler) {
                if (signUp) {
                    // A sign-up passes the password twice, as the password and as its
                    // confirmation.
                    SusiAPI.getInstance().signUp(email, password, password, response -> answer(handler, response.success,
                            response.usertoken, response.useremail, response.username, response.getValidationText()));
                } else {
                    SusiAPI.getInstance().signIn(email, password, response -> answer(handler, response.success,
                            response.usertoken, response.useremail, response.username, response.getValidationText()));
                }
            }
        });
        provider().login(LoginProvider.PostLoginAction.CONNECT_FALLBACK_CREATE);
        MidaLorTestSupport.await(() -> !results.isEmpty());
        // Only the first result is returned; any later callbacks stay in the list unread.
        return results.get(0);
    }

    private static void answer(BigFishLoginProvider.Authenticator.ResultHandler handler, boolean success, String token, String email,
                               String name, String errors) {
        // On success the handler gets the token, email and name from the response. Otherwise it
        // gets the response's validation text.
        if (success) {
            handler.onAuthenticated(token, email, name);
        } else {
            handler.onFailed(errors);
        }
    }

    @Test
    public void signUpMakesTheGuestAnAccountThatASignInOnAnotherDeviceReaches() throws Exception {
        String guest = MidaLor.getCurrentUser().getRaveId();
        Object[] result = login("ann@example.com", "secret1", true);
        assertEquals(LoginProvider.LoginResult.LOGGED_IN, result[0]);
        assertTrue(MidaLor.isAuthenticated());
        // The sign-up keeps the guest's id: the guest user becomes the account rather than being
        // replaced.
        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertEquals("ann@example.com", MidaLor.getCurrentUser().getEmail());
        assertTrue(provider().isReady());

        // Logged out, the device's next user signs in to the same Big Fish account.
        boolean[] loggedOut = {false};
        MidaLor.authenticationManager.logOut(e -> loggedOut[0] = true);
        MidaLorTestSupport.await(() -> loggedOut[0]);
        assertFalse(MidaLor.isAuthenticated());
        result = login("ann@example.com", "secret1", false);
        assertEquals(LoginProvider.LoginResult.LOGGED_IN, result[0]);
        // After the log-out, a sign-in to the same account comes back to the same id.
        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isAuthenticated());
    }

    @Test
    public void theServersFieldErrorsFailTheLogin() throws Exception {
        login("bob@example.com", "secret2", true);
        MidaLorTestSupport.forgetSdk();
        // The first sign-up registers the email. The SDK is then dropped and started again so the
        // calls below run on a fresh session.
        startSdk();

        SignUpResponse[] again = {null};
        // "abc" is too short and does not match "abd", so, with the email already taken, the reply
        // carries an error for each of the three fields.
        SusiAPI.getInstance().signUp("bob@example.com", "abc", "abd", response -> again[0] = response);
        MidaLorTestSupport.await(() -> again[0] != null);
        assertFalse(again[0].success);
        assertEquals("This email address is already registered.", again[0].reg_email.msg);
        assertEquals("Your password must be 5 to 12 characters long.", again[0].reg_pass.msg);
        assertEquals("The passwords do not match.", again[0].reg_pass_confirm.msg);

        SignInResponse[] wrong = {null};
        SusiAPI.getInstance().signIn("bob@example.com", "secret3", response -> wrong[0] = response);
        MidaLorTestSupport.await(() -> wrong[0] != null);
        assertEquals("The password is not correct.", wrong[0].pass.msg);
        // A wrong password gives an error on the password field and no token.
        assertEquals(null, wrong[0].usertoken);

        Object[] result = login("bob@example.com", "secret3", false);
        // With no token, the handler gets the validation text and the login reports ERROR.
        assertEquals(LoginProvider.LoginResult.ERROR, result[0]);
    }
}

/*
 * Test harness that boots a RaveServerStandIn server, points the Facebook Graph URL and the Google
 * contacts setting at it, starts the SDK on a Robolectric activity with the requested connect
 * plugins, and signs third-party services in with tokens issued by the server's ConnectRoutes.
 * start must run before any sign-in or call count. stop undoes the global Facebook, Twitter and
 * settings state that start or the tests change, so one test's sessions do not leak into the next.
 * complete turns the SDK's listener-based calls into a blocking call that returns the listener's
 * error.
 */
package co.midalor.sdk.internal.plugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.server.ConnectRoutes;
import co.midalor.server.RaveServerStandIn;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in and the SDK the way the app does, with the connect plugins
 * registered first, and signs the third-party services in.
 */
public final class ConnectTestSupport {

    public static final String APP_ID = "5f0c2a9be1d34c7a8e61f3b2d4c59a07";

    public final RaveServerStandIn server;
    public final ConnectRoutes connect;
    public final Activity activity;

    private ConnectTestSupport(RaveServerStandIn server, Activity activity) {
        this.server = server;
        // connect is the server area that issues and checks third-party tokens; the sign-ins below
        // go through it so that the server recognises the tokens the SDK later sends.
        this.connect = server.getState().area(ConnectRoutes.class);
        this.activity = activity;
    }

    /** A started SDK with a guest session and the given plugins registered. */
    public static ConnectTestSupport start(String... plugins) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RaveServerStandIn server = RaveServerStandIn.start(0);
        FacebookSdk.setGraphUrl(server.getUrl() + "/v5/graph");
        RaveSettings.set(GetGoogleContactsTask.PEOPLE_CONNECTIONS_API_SETTING, server.getUrl() + "/v5/people/me/connections");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MidaLor.onStart(activity);
        // Registration happens between onStart and initialize, so every requested plugin is known
        // before the SDK initializes against the server.
        for (String plugin : plugins) {
            MidaLor.authenticationManager.registerConnectPlugin(plugin);
        }
        // initialize reports failure as a returned exception instead of throwing it, so it is
        // rethrown here to fail the test at startup.
        RaveException error = MidaLorTestSupport.initialize(context, server.getUrl());
        if (error != null) {
            throw error;
        }
        return new ConnectTestSupport(server, activity);
    }

    public void stop() throws Exception {
        // Clears the active Facebook and Twitter sessions and resets the settings that tests may
        // change, with AlwaysUseLiveContacts and AllowForceDisconnect back to null and
        // AutoGuestLogin back to true, before stopping the server and forgetting the SDK.
        AccessToken.setCurrentAccessToken(null);
        TwitterSession.setActiveSession(null);
        FacebookSdk.setGraphUrl(null);
        RaveSettings.set(RaveSettings.Facebook.AlwaysUseLiveContacts, null);
        RaveSettings.set(RaveSettings.General.AllowForceDisconnect, null);
        RaveSettings.set(RaveSettings.General.AutoGuestLogin, true);
        RaveSettings.set(GetGoogleContactsTask.PEOPLE_CONNECTIONS_API_SETTING, null);
        server.stop();
        MidaLorTestSupport.forgetSdk();
    }

    public void signInToFacebook(String uid, String name) {
        signInToFacebook(connect, uid, name);
    }

    /** Signs Facebook in with a token that the server stand-in's connect routes know. */
    public static void signInToFacebook(ConnectRoutes connect, String uid, String name) {
        // The token comes from the server's connect routes for this uid, and the same uid is
        // passed as the Facebook user id, so the token and the account agree when the SDK
        // connects.
        AccessToken.setCurrentAccessToken(new AccessToken(connect.signIn("facebook", uid, name), APP_ID, uid));
    }

    public void signInToTwitter(String uid, String name) {
        TwitterSession.setActiveSession(new TwitterSession(connect.signIn("twitter", uid, name), uid));
    }

    /** Adds the Google account to the device, signed in. */
    public void signInToGoogle(String uid, String name) {
        // A Google sign-in is a device account of the Google account type, holding the
        // server-issued token as its password, added through AccountManager on the activity's
        // context.
        AccountManager.get(activity).addAccountExplicitly(new Account(uid + "@example.com", GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE),
                connect.signIn("google", uid, name), null);
    }

    /** The number of calls the server got whose "METHOD path" starts so. */
    public long calls(String prefix) {
        // Each recorded call is a "METHOD path" string, so a prefix such as "DELETE me/twitter"
        // counts every call to that route and to any path that extends it.
        return server.getCalls().stream().filter(call -> call.startsWith(prefix)).count();
    }

    /** Runs the call and returns the error its listener got. */
    public static RaveException complete(Consumer<RaveCompletionListener> call) throws Exception {
        // Slot 0 holds the listener's error and slot 1 whether the listener ran at all; the flag
        // is needed because a null error means success and cannot tell a finished call from one
        // still running.
        final Object[] result = {null, false};
        call.accept(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                result[0] = e;
                result[1] = true;
            }
        });
        // Blocks until the listener has fired, so the error is read only after the call completes.
        MidaLorTestSupport.await(() -> (Boolean) result[1]);
        return (RaveException) result[0];
    }
}

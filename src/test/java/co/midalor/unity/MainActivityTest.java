package co.midalor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationURLHandler;
import co.midalor.server.RaveServerStandIn;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private RaveServerStandIn server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Forgets the SDK even when the server never started, so the next test initializes from
        // scratch.
        MidaLorTestSupport.forgetSdk();
    }

    @Test
    public void theSdkFollowsTheActivityAndTwoFactorUrlsOpenInAViewer() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        server = RaveServerStandIn.start(0);
        // initialize returns null on success.
        assertNull(MidaLorTestSupport.initialize(activity, server.getUrl()));
        assertSame(activity, MidaLor.getManager().getCurrentActivity());

        // Stopped, the SDK has no activity; started again, it follows the activity and checks the
        // session. A configuration change does the same stop and start.
        int calls = server.getCalls().size();
        controller.pause().stop();
        // After pause and stop the SDK no longer holds the activity.
        assertNull(MidaLor.getManager().getCurrentActivity());
        controller.start().resume();
        assertSame(activity, MidaLor.getManager().getCurrentActivity());
        awaitSessionCheck(calls);

        int callsBeforeChange = server.getCalls().size();
        // A copy of the current configuration with only the orientation changed.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The test expects the SDK to keep the same activity after the change and to check the
        // session again.
        controller.configurationChange(landscape);
        assertSame(activity, MidaLor.getManager().getCurrentActivity());
        awaitSessionCheck(callsBeforeChange);

        RaveTwoFactorAuthenticationURLHandler handler = urlHandler();
        String url = "otpauth://totp/Game:guest?secret=ABC";
        assertTrue(handler.canHandleURL(url));
        handler.handleUrl(url);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse(url), viewer.getData());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private void awaitSessionCheck(int callsBefore) throws InterruptedException {
        MidaLorTestSupport.await(() -> {
            List<String> calls = server.getCalls();
            // Only calls logged after callsBefore are searched; for example, with 5 calls before,
            // the check looks from index 5 to the end.
            return calls.subList(callsBefore, calls.size()).contains("GET me");
        });
    }

    private static RaveTwoFactorAuthenticationURLHandler urlHandler() throws Exception {
        // Reads the private mUrlHandler field of the manager by reflection.
        Field field = MidaLor.twoFactorAuthenticationManager.getClass().getDeclaredField("mUrlHandler");
        field.setAccessible(true);
        return (RaveTwoFactorAuthenticationURLHandler) field.get(MidaLor.twoFactorAuthenticationManager);
    }
}

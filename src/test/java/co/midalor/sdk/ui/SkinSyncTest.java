package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import co.midalor.sceneserver.SceneServerStandIn;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.Constants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SkinSyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SceneServerStandIn sceneServer;
    private SdkUiTestSupport sdk;

    @After
    public void tearDown() throws Exception {
        // sdk stays null when a test fails before starting it, and then there is no scene client
        // to stop.
        if (sdk != null) {
            MidaLor.getManager().getSceneClient().stop();
            sdk.stop();
        }
        sceneServer.stop();
        // Clears the host so a later test does not poll a server that has been stopped.
        RaveSettings.set(RaveSettings.General.SceneServerHost, null);
    }

    /**
     * Writing into the served folder is how a test changes a file on the server, also while the
     * SDK is already polling.
     */
    private void serve(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void startServing() throws Exception {
        sceneServer = SceneServerStandIn.start(folder.getRoot(), 0);
        RaveSettings.set(RaveSettings.General.SceneServerHost, sceneServer.getHost());
    }

    private static File downloaded(String name) {
        // Uses the application context, so it gives the same path as the activity-based path in
        // SdkUiTestSupport.
        return new File(Constants.getSkinDefaultDirectoryPath(RuntimeEnvironment.getApplication()), "resources/" + name);
    }

    /**
     * Returns 0 for a missing view or a background that is not a plain colour, so waits on
     * Color.RED or Color.BLUE simply keep polling.
     */
    private static int color(View view) {
        Drawable background = view == null ? null : view.getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    @Test
    public void aFileChangedOnTheSceneServerReloadsTheShownScene() throws Exception {
        serve("Synced.xml", "<scene><view id='panel' size='{200, 100}'><label id='title' size='{100, 20}' text='Hi'/></view></scene>");
        serve("Synced.css", "#title { background: #FF0000; }");
        // Same as startServing; the server and host must be set before the SDK starts so its first
        // poll goes to this server.
        sceneServer = SceneServerStandIn.start(folder.getRoot(), 0);
        RaveSettings.set(RaveSettings.General.SceneServerHost, sceneServer.getHost());
        sdk = new SdkUiTestSupport();

        final File downloaded = new File(Constants.getSkinDefaultDirectoryPath(sdk.activity), "resources/Synced.css");
        // The scene is shown only after the stylesheet is in the skin, so the red rule can be
        // applied to it.
        MidaLorTestSupport.await(() -> downloaded.isFile());
        final SdkUiTestSupport.FileScene scene = new SdkUiTestSupport.FileScene(sdk.activity, "Synced");
        scene.show();
        // The wait covers the time until the label is built and styled, which can run after show()
        // returns.
        MidaLorTestSupport.await(() -> color(scene.findViewByXMLId("title")) == Color.RED);

        serve("Synced.css", "#title { background: #0000FF; }");
        // Only the served file changes here; the shown scene turning blue means a poll fetched it
        // and the scene was reloaded.
        MidaLorTestSupport.await(() -> color(scene.findViewByXMLId("title")) == Color.BLUE);
        // The downloaded copy is overwritten with the new text as well.
        assertEquals("#title { background: #0000FF; }", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aDownloadThatFailedIsDoneAgainOnALaterPoll() throws Exception {
        serve("Later.css", "#title { background: #FF0000; }");
        serve("Later.xml", "<scene/>");
        startServing();
        // A folder in the stylesheet's place makes its first download fail to be written.
        File css = downloaded("Later.css");
        // mkdirs makes a directory at the file's path, so writing the downloaded stylesheet there
        // fails.
        assertTrue(css.mkdirs());
        sdk = new SdkUiTestSupport();

        // The files are fetched in name order, so the stylesheet has failed once the scene is in.
        MidaLorTestSupport.await(() -> downloaded("Later.xml").isFile());
        // Files.delete removes the empty directory, so a later attempt can write the file.
        Files.delete(css.toPath());
        // Waits for a later poll to fetch and write the stylesheet that failed before.
        MidaLorTestSupport.await(() -> css.isFile());
        assertEquals("#title { background: #FF0000; }", new String(Files.readAllBytes(css.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void afterStopThePollingSendsNoMoreRequests() throws Exception {
        serve("Stopped.css", "#title { background: #0000FF; }");
        startServing();
        sdk = new SdkUiTestSupport();
        MidaLorTestSupport.await(() -> downloaded("Stopped.css").isFile());

        // Stops only the polling; the SDK stays up until tearDown.
        MidaLor.getManager().getSceneClient().stop();
        // The request in flight when it stopped is the last one: the client's queue runs empty.
        Set<?> requests = ReflectionHelpers.getField(ReflectionHelpers.getField(MidaLor.getManager().getSceneClient(), "queue"), "mCurrentRequests");
        MidaLorTestSupport.await(() -> {
            // Locks the set while reading it, since it is read here while other threads may still
            // change it.
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }
}

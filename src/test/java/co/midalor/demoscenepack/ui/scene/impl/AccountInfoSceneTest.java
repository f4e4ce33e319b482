/*
 * Shows the demo account-info scene and checks it against the signed-in user and the Facebook
 * connection state. showScene builds and shows the scene and then settles, so the server calls the
 * scene makes when it opens are answered before its views are read. label reads the text of a view
 * in the top scene by its XML id. One test signs up and signs in by email, then checks the labels
 * and the default picture. The other test prepares a Facebook account on the server and toggles
 * the connect and disconnect views.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.demoscenepack.DemoSceneTestSupport;
import co.midalor.demoscenepack.R;
import co.midalor.demoscenepack.StartedDemoTest;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;
import co.midalor.server.ConnectRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account scene: the user's labels and picture, and the connect toggles.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoSceneTest extends StartedDemoTest {

    private void showScene() throws Exception {
        new RaveAccountInfoScene(demo.activity).show();
        demo.settle();
    }

    /**
     * The id must name a TextView in the top scene; an unknown id gives a null view and the call
     * fails.
     */
    private String label(String xmlId) {
        return ((TextView) demo.view(xmlId)).getText().toString();
    }

    @Test
    public void theLabelsAndPictureShowTheSignedInUser() throws Exception {
        assertNull(ConnectTestSupport.complete(l -> MidaLor.authenticationManager.signUpWithEmail("eli@example.com", "secret1", l)));
        assertNull(ConnectTestSupport.complete(l -> MidaLor.authenticationManager.signInWithEmail("eli@example.com", "secret1", l)));

        showScene();

        assertEquals("eli@example.com", label("email-label"));
        assertEquals(MidaLor.getCurrentUser().getDisplayName(), label("display-name-label"));
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) demo.view("profile-image-view")).getDrawable();
        // A new email user has no picture, so the image view holds the pack's default drawable
        // resource.
        assertEquals(R.drawable.user_default, shadowOf(picture).getCreatedFromResId());
    }

    @Test
    public void theConnectToggleConnectsAndDisconnectsFacebook() throws Exception {
        showScene();
        assertEquals(View.VISIBLE, demo.view("connect-view-Facebook").getVisibility());
        assertEquals(View.GONE, demo.view("disconnect-view-Facebook").getVisibility());
        // The Facebook account is prepared on the server before the tap, so the connect can
        // succeed.
        ConnectTestSupport.signInToFacebook(demo.server.getState().area(ConnectRoutes.class), "fb-3", "Fay");

        demo.tap("connect-view-Facebook");
        assertTrue(MidaLor.isPluginReady("Facebook"));
        assertEquals(View.GONE, demo.view("connect-view-Facebook").getVisibility());
        assertEquals(View.VISIBLE, demo.view("disconnect-view-Facebook").getVisibility());
        // A successful connect shows the localized connected alert.
        assertEquals(DemoSceneTestSupport.text(R.string.RSConnectedStr), DemoSceneTestSupport.alert());

        // Disconnecting reverses the toggle, and the plugin is no longer ready.
        demo.tap("disconnect-view-Facebook");
        assertFalse(MidaLor.isPluginReady("Facebook"));
        assertEquals(View.VISIBLE, demo.view("connect-view-Facebook").getVisibility());
    }
}

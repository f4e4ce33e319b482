/*
 * Covers the demo pack's other screens, each driven through DemoSceneTestSupport against the test
 * server. showAuthHome opens a fresh home scene whose listener records each completion as one
 * string of didLogin, didClickSignUp, pluginKey and the error, so a test can compare the whole
 * sequence at once. Other tests call the merge policy with a proxy user and drive the SDK progress
 * through the scene manager's base dialog. They also build the error dialog directly and parse a
 * small scene XML to check the views built by the pack's tags.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import co.midalor.demoscenepack.DemoSceneTestSupport;
import co.midalor.demoscenepack.R;
import co.midalor.demoscenepack.StartedDemoTest;
import co.midalor.demoscenepack.RaveDemoMergePolicy;
import co.midalor.demoscenepack.ui.dialog.DemoErrorAlertDialogBuilder;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;
import co.midalor.sdk.ui.scenes.LoginSceneListener;
import co.midalor.server.ConnectRoutes;
import co.midalor.xmlscene.XMLSceneParseHandler;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The demo pack's other screens: the sign-in home with its confirmation, the merge decision, the
 * progress display, the error list dialog and the pack's own tags.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoScenesTest extends StartedDemoTest {


    /**
     * Shows the scene without settling; the next tap settles it.
     */
    private RaveAuthHomeScene showAuthHome(final List<String> results) {
        RaveAuthHomeScene home = new RaveAuthHomeScene(demo.activity);
        home.setLoginSceneListener(new LoginSceneListener() {
            @Override
            public void onSceneComplete(boolean didLogin, boolean didClickSignUp, String pluginKey, boolean dueTouch, RaveException e) {
                results.add(didLogin + " " + didClickSignUp + " " + pluginKey + " " + e);
            }
        });
        home.show();
        return home;
    }

    @Test
    public void authHomeLeadsToEachSignInAndConfirmsAPluginSignIn() throws Exception {
        List<String> results = new ArrayList<String>();
        showAuthHome(results);
        // The register and sign-in buttons each open their own scene, recognized here by that
        // scene's email field.
        demo.tap("register-button");
        assertNotNull(demo.view("signup-email-field"));
        demo.tap("close-button");

        showAuthHome(results);
        demo.tap("sign-in-button");
        assertNotNull(demo.view("login-email-field"));
        demo.tap("close-button");
        // Anything reported while closing the first two scenes is discarded, so only the plugin
        // sign-in's report is checked.
        results.clear();

        showAuthHome(results);
        ConnectTestSupport.signInToFacebook(demo.server.getState().area(ConnectRoutes.class), "fb-2", "Dee");
        demo.tap("sign-in-with-facebook-widget");
        // After the Facebook sign-in, a confirmation scene shows the signed-in user's display
        // name.
        assertEquals(MidaLor.getCurrentUser().getDisplayName(), ((TextView) demo.view("display-name-label")).getText().toString());
        demo.tap("close-button");

        // Exactly one completion is reported, carrying the plugin key and no error.
        assertEquals("[false false Facebook null]", results.toString());
        assertNull(demo.view("display-name-label"));
    }

    @Test
    public void theMergeDecisionShowsBothUsersAndReportsTheChoice() throws Exception {
        // The proxy answers the display name and the email, returns false for boolean methods and
        // null for anything else, which is enough for the decision scene.
        RaveMergeUser other = (RaveMergeUser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{RaveMergeUser.class},
                (proxy, method, args) -> method.getName().equals("getDisplayName") ? "Bea"
                        : method.getName().equals("getEmail") ? "bea@example.com"
                        : method.getReturnType() == boolean.class ? false : null);
        final List<Boolean> decisions = new ArrayList<Boolean>();
        RaveMergePolicy.RaveMergeDecisionListener listener = new RaveMergePolicy.RaveMergeDecisionListener() {
            @Override
            public void mergeDecision(boolean merge) {
                decisions.add(merge);
            }
        };
        RaveDemoMergePolicy policy = new RaveDemoMergePolicy();

        policy.makeUserMergeDecision(other, listener);
        assertEquals("Bea", ((TextView) demo.view("other-user-displayname")).getText().toString());
        assertEquals("bea@example.com", ((TextView) demo.view("other-user-email")).getText().toString());
        demo.tap("merge-button");
        // Tapping merge closes the decision scene.
        assertNull(demo.view("merge-button"));

        policy.makeUserMergeDecision(other, listener);
        demo.tap("cancel-button");

        // Each decision is reported once and in order: merge first, then cancel.
        assertEquals("[true, false]", decisions.toString());
    }

    @Test
    public void theProgressShowsItsMessageInTheSceneDialogUntilDismissed() throws Exception {
        // The login scene is built but never shown; the progress label is then looked up in the
        // scene manager's base dialog.
        new RaveLoginScene(demo.activity);

        MidaLor.getProgress().show("Signing in...", null);
        demo.settle();
        assertEquals("Signing in...", progressLabel().getText().toString());
        MidaLor.getProgress().setMessage("Almost there");
        demo.settle();
        assertEquals("Almost there", progressLabel().getText().toString());
        MidaLor.getProgress().dismiss();
        demo.settle();

        // Once the progress is dismissed, the base dialog no longer holds a status label.
        assertNull(progressLabel());
    }

    private static TextView progressLabel() {
        // The progress is shown in the scene manager's base dialog, so its label is searched for
        // in that window.
        View window = MidaLor.getManager().getSceneViewManager().getBaseDialog().getWindow().getDecorView();
        return (TextView) XMLSceneUtils.findXMLViewById(window, "status-label");
    }

    @Test
    public void theErrorDialogListsTheMessagesAndItsButtonAnswers() throws Exception {
        final List<Integer> answers = new ArrayList<Integer>();
        // The first message is a string key and the second is plain text; each becomes one row of
        // the list.
        AlertDialog dialog = new DemoErrorAlertDialogBuilder()
                .setMessage("RSNoEmailErrorStr", "Something else")
                .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        answers.add(which);
                    }
                })
                .create(demo.activity);
        dialog.show();
        demo.settle();

        ListView rows = (ListView) XMLSceneUtils.findXMLViewById(dialog.getWindow().getDecorView(), "tableview");
        assertEquals(2, rows.getAdapter().getCount());
        TextView first = (TextView) XMLSceneUtils.findXMLViewById(rows.getAdapter().getView(0, null, rows), "label");
        // The key row shows the localized string that the key names.
        assertEquals(DemoSceneTestSupport.text(R.string.RSNoEmailErrorStr), first.getText().toString());
        XMLSceneUtils.findXMLViewById(dialog.getWindow().getDecorView(), "ok-button").performClick();

        // The listener receives BUTTON_POSITIVE, and the ok button also closes the dialog.
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + "]", answers.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePacksTagsBuildTheirViews() throws Exception {
        XMLSceneParseHandler handler = new XMLSceneParseHandler(RaveAssetsContext.getInstance());
        // The switch, modal-window-widget and messages-badge-widget tags are the ones under test.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(("<scene>"
                + "<modal-window-widget id='frame' size='{200, 200}'><view id='box' size='{50, 50}'/></modal-window-widget>"
                + "<switch id='toggle' size='{60, 30}'/>"
                + "<messages-badge-widget id='badge'><label id='count' size='{30, 30}' text='New'/></messages-badge-widget>"
                + "</scene>").getBytes(StandardCharsets.UTF_8)), handler);
        BuildingResult result = handler.getParseResult().build(demo.activity, new RaveSceneContext(demo.activity), null);
        View root = result.view;

        assertTrue(XMLSceneUtils.findXMLViewById(root, "toggle") instanceof Switch);
        // The badge is found as a TextView showing its child label's text, New.
        assertEquals("New", ((TextView) XMLSceneUtils.findXMLViewById(root, "badge")).getText().toString());
        RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams)
                XMLSceneUtils.findXMLViewById(root, "box").getLayoutParams();
        // The modal window centres its child in the parent.
        assertEquals(RelativeLayout.TRUE, box.getRules()[RelativeLayout.CENTER_IN_PARENT]);
    }
}

/*
 * Exercises scenes built from skin XML on a Robolectric activity: stylesheet colours applied by
 * id, by class and through a view's own cssFiles, numeric text shown as written, tap handlers, a
 * second scene stacked on top, back navigation, and rebuilding after the activity stops and
 * starts. setUp writes the shared Panel skin and its two stylesheets before each test, and
 * tearDown stops the support object so that shown scenes and SDK state do not carry over.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScenesOnScreenTest {
    private SdkUiTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkUiTestSupport();
        // Panel.css is applied to Panel.xml without being named in it, while Notes.css is named
        // only by the note label's cssFiles attribute; the button's id is followed by a space and
        // the .primary class.
        sdk.putSkinFile("Panel.xml", "<scene><view id='panel' size='{200, 100}'>"
                + "<label id='title' size='{100, 20}' text='Hello'/>"
                + "<button id='ok-button .primary' origin='{0, 40}' size='{80, 30}' title='OK' onTap='okTapped'/>"
                + "<label id='note' origin='{0, 80}' size='{100, 20}' cssFiles='Notes.css'/>"
                + "<label id='score' origin='{100, 0}' size='{100, 20}' text='1500'/>"
                + "</view></scene>");
        // Red for the title id, blue for the primary class and green from the separate file, so
        // each source of style can be told apart by colour.
        sdk.putSkinFile("Panel.css", "#title { background: #FF0000; } .primary { background: #0000FF; }");
        sdk.putSkinFile("Notes.css", "#note { background: #00FF00; }");
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void scenesStackOnTheActivityStyledByTheirStylesheetAndFollowItsStops() {
        SdkUiTestSupport.FileScene first = new SdkUiTestSupport.FileScene(sdk.activity, "Panel");
        final List<String> events = new ArrayList<String>();
        first.addOnTapListener("okTapped", v -> events.add("ok"));
        first.show();

        // shownScenes lists the scenes on screen in stacking order, bottom first, as the later
        // check with two scenes shows.
        assertEquals(Arrays.asList(first), sdk.shownScenes());
        View title = first.findViewByXMLId("title");
        assertEquals(Color.RED, ((ColorDrawable) title.getBackground()).getColor());
        // Class names follow the id.
        View ok = first.findViewByXMLId("ok-button");
        assertEquals(Color.BLUE, ((ColorDrawable) ok.getBackground()).getColor());
        // A view's cssFiles attribute brings its own stylesheet.
        assertEquals(Color.GREEN, ((ColorDrawable) first.findViewByXMLId("note").getBackground()).getColor());
        // Text that is a number shows as it is, not as a resource id.
        assertEquals("1500", ((TextView) first.findViewByXMLId("score")).getText().toString());
        // The tap runs the okTapped handler that was registered on the scene before show.
        ok.performClick();
        assertEquals(Arrays.asList("ok"), events);

        // A second scene goes on top; going back closes it and tells its listener it was a touch.
        SdkUiTestSupport.FileScene second = new SdkUiTestSupport.FileScene(sdk.activity, "Panel");
        second.setListener((dueTouch, error) -> events.add("back " + dueTouch));
        second.show();
        assertEquals(Arrays.asList(first, second), sdk.shownScenes());
        assertEquals(second, MidaLor.getManager().getSceneViewManager().getTopNonDialogView().getSceneContext());
        // finish(true) marks the close as due to a touch, which the listener receives as dueTouch
        // true; the first scene stays on screen.
        second.finish(true);
        assertTrue(second.isFinished());
        assertEquals(Arrays.asList(first), sdk.shownScenes());
        assertEquals(Arrays.asList("ok", "back true"), events);

        // The activity stops: the scenes leave it; it starts again: they are rebuilt on it.
        MidaLor.onStop(sdk.activity);
        assertTrue(sdk.shownScenes().isEmpty());
        MidaLor.onStart(sdk.activity);
        assertEquals(Arrays.asList(first), sdk.shownScenes());
        View rebuilt = first.findViewByXMLId("title");
        assertTrue(rebuilt != title && rebuilt.isAttachedToWindow());
        assertEquals(Color.RED, ((ColorDrawable) rebuilt.getBackground()).getColor());

        // Dismissing all closes every scene.
        new SdkUiTestSupport.FileScene(sdk.activity, "Panel").show();
        assertEquals(2, sdk.shownScenes().size());
        first.dismissAll();
        assertTrue(sdk.shownScenes().isEmpty());
        // With no scene left, the manager has no top non-dialog view.
        assertNull(MidaLor.getManager().getSceneViewManager().getTopNonDialogView());
    }
}

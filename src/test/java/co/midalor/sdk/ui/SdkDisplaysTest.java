/*
 * Tests the SDK's user-facing displays under Robolectric: message and error dialogs, progress
 * dialogs, toasts and the alert dialog builder. Each test starts the SDK on a fresh activity
 * through SdkUiTestSupport, and tearDown stops it again. Dialog work is posted to the main looper,
 * so the helpers idle that looper before reading the latest dialog or after clicking a button.
 * Answers from callbacks are collected in one list, which the tests compare in the order the
 * callbacks fired.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveToast;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkDisplaysTest {
    /**
     * Built anew for every test, because JUnit makes a new instance of the class for each test
     * method.
     */
    private SdkUiTestSupport sdk;
    /**
     * Each callback appends one line, so comparing the whole list checks both which callbacks ran
     * and their order.
     */
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkUiTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    /**
     * Idles first because dialogs are built on the main looper; without it the shadow would still
     * report the dialog shown before.
     */
    private static AlertDialog latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so that button handlers and any dismissal posted to the looper have
     * run before the test asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the dialog shows. */
    private static List<String> texts(View view) {
        // Collects depth first, in child order, so a dialog with a title and a message yields the
        // title text before the message text.
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * String.valueOf turns a null message into the text "null", so an assertion fails with a
     * readable value.
     */
    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void messageDisplayShowsErrorsMessagesAndQuestionsAndReportsTheAnswers() {
        RaveMessageDisplay display = MidaLor.getMessageDisplay();

        // An exception shown as an error gets the title "Error" and its own message as the body.
        display.showError(new RaveException("Boom"));
        AlertDialog error = latestAlert();
        assertEquals("Error", String.valueOf(shadowOf(error).getTitle()));
        assertEquals("Boom", message(error));

        // A text key becomes its text.
        display.showMessage("RSNoInternetConnectionErrorStr");
        AlertDialog message = latestAlert();
        // Showing a second message closes the first one, so at most one SDK message dialog is
        // visible.
        assertFalse(error.isShowing());
        assertEquals("No internet connection. Please try again later.", message(message));
        click(message, DialogInterface.BUTTON_POSITIVE);

        // Clicking the negative button below reaches the handler as false, which produces
        // "confirmed false".
        display.showConfirmationMessage("Sure?", "Go on", confirmed -> answers.add("confirmed " + confirmed));
        AlertDialog confirmation = latestAlert();
        assertEquals("Sure?", String.valueOf(shadowOf(confirmation).getTitle()));
        click(confirmation, DialogInterface.BUTTON_NEGATIVE);

        // The two option texts become the positive and negative buttons in that order, and the
        // negative button reports index 1.
        display.showPositiveNegativeMessage("Change?", "Pick", new CharSequence[]{"Change", "Keep"}, index -> answers.add("option " + index));
        AlertDialog positiveNegative = latestAlert();
        assertEquals("Keep", positiveNegative.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(positiveNegative, DialogInterface.BUTTON_NEGATIVE);

        // With an item array, the choices are shown as a list rather than as buttons, and clicking
        // the second item reports index 1.
        display.showConfirmationMessage("Which?", "Pick one", new CharSequence[]{"A", "B"}, index -> answers.add("item " + index));
        shadowOf(latestAlert()).clickOnItem(1);
        // The plain message was closed with its positive button and has no handler, so it adds
        // nothing to the list.
        assertEquals(Arrays.asList("confirmed false", "option 1", "item 1"), answers);

        // An unanswered question comes back when the activity starts again.
        display.showConfirmationMessage("Again?", "Still there", confirmed -> answers.add("again " + confirmed));
        // Left unanswered so that the stop and start below have an open question to bring back.
        AlertDialog beforeStop = latestAlert();
        MidaLor.onStop(sdk.activity);
        MidaLor.onStart(sdk.activity);
        AlertDialog afterStart = latestAlert();
        // A new dialog instance is built on start, not the old one shown again.
        assertTrue(afterStart != beforeStop && afterStart.isShowing());
        assertEquals("Still there", message(afterStart));
    }

    @Test
    public void aConfirmationWithNoHandlerClosesWithOkAndIsNotShownAgain() {
        // A null handler is allowed, and the dialog still has a positive button to close it.
        MidaLor.getMessageDisplay().showConfirmationMessage("Note", "Saved", null);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        MidaLor.onStop(sdk.activity);
        MidaLor.onStart(sdk.activity);
        // latestAlert returns the dialog closed above, so isShowing being false means no new
        // dialog was put up on start.
        assertFalse(latestAlert().isShowing());
    }

    @Test
    public void anErrorClosedWithBackIsNotShownAgainOnTheNextStart() {
        MidaLor.getMessageDisplay().showError(new RaveException("Boom"));
        // Back cancels the dialog; the idle lets the cancel handling run before the activity
        // stops.
        latestAlert().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        MidaLor.onStop(sdk.activity);
        MidaLor.onStart(sdk.activity);
        assertFalse(latestAlert().isShowing());
    }

    @Test
    public void ofTwoMessagesShownAtOnceOnlyTheNewerShows() throws Exception {
        // Shown from a worker, so that both are asked for before the main thread builds either.
        Thread worker = new Thread(() -> {
            // Both requests are made before the main looper is idled, so the display sees the
            // second while the first is still pending.
            MidaLor.getMessageDisplay().showError(new RaveException("First"));
            MidaLor.getMessageDisplay().showError(new RaveException("Second"));
        });
        worker.start();
        // join makes sure both requests were made before latestAlert idles the main looper.
        worker.join();

        assertEquals("Second", message(latestAlert()));
        // Counts every dialog Robolectric saw shown that is still visible; exactly one means the
        // first error was never left on screen.
        long showing = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        assertEquals(1, showing);
    }

    @Test
    public void messagesGoToTheShownScene() throws Exception {
        // The scene file goes into the downloaded skin, where the SDK looks first; an empty
        // stylesheet is enough for applyCSS.
        sdk.putSkinFile("Panel.xml", "<scene><view id='panel' size='{100, 100}'/></scene>");
        sdk.putSkinFile("Panel.css", "");
        // The override records the text instead of building a dialog, which shows that the message
        // display hands messages to the scene on screen.
        new SdkUiTestSupport.FileScene(sdk.activity, "Panel") {
            @Override
            public void showMessageAlertDialog(CharSequence... message) {
                answers.add("scene: " + message[0]);
            }
        }.show();

        MidaLor.getMessageDisplay().showMessage("Saved");
        assertEquals(Arrays.asList("scene: Saved"), answers);
    }

    @Test
    public void progressShowsChangesCancelsAndDismisses() {
        RaveProgressDisplay progress = MidaLor.getProgress();
        // The cancel callback runs when the user cancels the dialog, here through dialog.cancel().
        progress.show("Signing in...", () -> answers.add("canceled"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        progress.setMessage("Almost there");
        shadowOf(Looper.getMainLooper()).idle();
        // The new text is searched for in the whole window, so the check does not depend on which
        // view holds the message.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Almost there"));
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("canceled"), answers);

        // A null cancel callback is accepted; this dialog is closed with dismiss instead.
        progress.show("Saving", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        progress.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // dismiss closes the dialog that is currently shown, here the second one.
        assertFalse(second.isShowing());
    }

    @Test
    public void toastsShowTheSkinsWelcomeWidget() {
        // A plain toast uses the skin's layout with the welcome-back label hidden and runs for the
        // long duration.
        RaveToast.showToast(sdk.activity, "Score sent");
        shadowOf(Looper.getMainLooper()).idle();
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Score sent", ((TextView) XMLSceneUtils.findXMLViewById(toast, "message-label")).getText().toString());
        assertEquals(View.GONE, XMLSceneUtils.findXMLViewById(toast, "welcome-back-label").getVisibility());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The welcome-back toast greets a returning user by name.
        new RaveToastImplementation().showWelcomeUserToast(sdk.activity, "Sam");
        // Toasts are shown through the main looper, so it must be idled before getLatestToast sees
        // the new one.
        shadowOf(Looper.getMainLooper()).idle();
        View welcome = ShadowToast.getLatestToast().getView();
        // Each toast builds its own view, so the two checks below do not read the view of the
        // earlier toast.
        assertTrue(welcome != toast);
        assertEquals("Sam", ((TextView) XMLSceneUtils.findXMLViewById(welcome, "message-label")).getText().toString());
        assertEquals(View.VISIBLE, XMLSceneUtils.findXMLViewById(welcome, "welcome-back-label").getVisibility());
    }

    @Test
    public void alertDialogBuilderBuildsWhatItWasGiven() {
        // buildAndShow both builds and shows, so the returned dialog is already showing on the
        // given activity.
        AlertDialog dialog = new RaveAlertDialogBuilder()
                .setTitle("Title").setMessage("Body").setCancelable(false)
                .setPositiveButton("Yes", (d, which) -> answers.add("yes"))
                .setNegativeButton("No", (d, which) -> answers.add("no"))
                .buildAndShow(sdk.activity);
        assertTrue(dialog.isShowing());
        assertEquals("Title", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("Body", message(dialog));
        // setCancelable(false) reaches the dialog, so back and outside touches do not close it.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("no"), answers);
        // The positive button exists even though only the negative one was clicked.
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}

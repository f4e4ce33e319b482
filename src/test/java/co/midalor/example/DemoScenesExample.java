/*
 * Runs the demo app's main activity under Robolectric as a scriptable walkthrough. run reads the
 * server addresses from the app's config asset, starts local servers on those ports, launches
 * MainActivity, and then performs each entry of the steps system property in turn. perform maps
 * each step word to a demo entry call, a field edit or a click. find looks for its target by tag,
 * label or hint, starting with the topmost window. After each step, show prints the visible
 * content of every window and saves that window as a numbered PNG. The activity and the picture
 * counter persist across steps, so the picture numbers run through the whole session.
 */
package co.midalor.example;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.demoscenepack.DemoSceneTestSupport;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.server.RaveServerStandIn;
import co.midalor.unity.MainActivity;
import co.midalor.unity.RaveDemoStatics;

import com.unity3d.player.UnityPlayer;

import com.telvator.susiserver.SusiServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example start (README): the server stand-ins on the addresses config.json names, MainActivity
 * launched with the Unity stand-in, and the game scripts' part, driven by -Dsteps: entries (init,
 * login, account, cal; bigfish opens the Big Fish pack's entry scene), "type ID=TEXT" and "tap ID-or-label", separated by ';'. After each step it
 * prints what the screen shows and writes it as PNGs under target/example/; the Unity stand-in
 * prints the messages the game gets. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class DemoScenesExample {

    /**
     * Set once in run before any step. windows, top and show compare against its decor view to
     * tell the activity's window from the dialogs.
     */
    private Activity activity;
    private RaveServerStandIn server;
    /**
     * Incremented before each file name is built, so pictures start at 01 and keep their order
     * across steps and windows.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        JSONObject config;
        try (Scanner asset = new Scanner(new File("src/main/assets/config.json"), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // file as one token.
            config = new JSONObject(asset.useDelimiter("\\A").next());
        }
        // Only the port is taken from each URL, so the servers listen where the app's own config
        // already sends its requests.
        server = RaveServerStandIn.start(URI.create(config.getString("RaveServerURL")).getPort());
        SusiServerStandIn susi = SusiServerStandIn.start(URI.create(config.getString("BigFishSusiServerURL")).getPort());
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // This default script runs when no steps property is given. Blank entries, such as one
            // left by a trailing ';', are skipped.
            for (String step : System.getProperty("steps", "init;login;cal;account").split(";")) {
                step = step.trim();
                if (!step.isEmpty()) {
                    System.out.println("\n>>> " + step);
                    perform(step);
                    // Placed between the step and the printout, so what is printed reflects the
                    // state after the test support has settled the server.
                    DemoSceneTestSupport.settle(server);
                    show(step);
                }
            }
        } finally {
            susi.stop();
            server.stop();
        }
    }

    private void perform(String step) throws InterruptedException {
        // The limit of 2 keeps any spaces in the argument. For example, "type name=Jo Smith" gives
        // words[1] the value "name=Jo Smith".
        String[] words = step.split(" ", 2);
        String game = "DemoGame";
        // Each demo entry call gets the game object name, a callback method name and its own
        // request string.
        switch (words[0]) {
            case "init": {
                // Counts the messages before init and waits for a new one, so the next step starts
                // only after initialization has answered. The other entry calls do not wait here.
                int sent = UnityPlayer.getSentMessages().size();
                RaveDemoStatics.RaveDemoInitialize(game, "OnInitialized", "1");
                MidaLorTestSupport.await(() -> UnityPlayer.getSentMessages().size() > sent);
                break;
            }
            case "login":
                RaveDemoStatics.RaveDemoShowLoginScene(game, "OnLoginSceneClosed", "2");
                break;
            case "account":
                RaveDemoStatics.RaveDemoShowAccountInfoScene(game, "OnAccountInfoSceneClosed", "3");
                break;
            case "cal":
                RaveDemoStatics.MidaLorCheckCrossAppLogin(game, "OnCrossAppLoginChecked", "4");
                break;
            case "bigfish":
                // Opens the other scene pack's entry scene on the activity and prints when its
                // flow ends, adding the error message if there is one.
                BigFishScenePack.showAuthHome(activity, new RaveSceneListener() {
                    @Override
                    public void onSceneComplete(boolean dueTouch, RaveException error) {
                        System.out.println("Big Fish sign-in flow ended" + (error == null ? "" : ": " + error.getMessage()));
                    }
                });
                break;
            case "type": {
                // Splits at the first '=' only, so the typed text may itself contain '='.
                String[] field = words[1].split("=", 2);
                View view = find(field[0]);
                // instanceof is false for null, so an unknown id prints a message instead of
                // throwing.
                if (view instanceof EditText) {
                    ((EditText) view).setText(field[1]);
                } else {
                    System.out.println("no field " + field[0]);
                }
                break;
            }
            case "tap": {
                View view = find(words[1]);
                if (view != null) {
                    view.performClick();
                } else {
                    System.out.println("nothing to tap named " + words[1]);
                }
                break;
            }
            default:
                System.out.println("unknown step " + step + " (init, login, account, cal, bigfish, type ID=TEXT, tap ID-or-label)");
        }
    }

    /** The activity's window first, then the dialogs on it in the order they were shown. */
    private List<View> windows() {
        List<View> windows = new ArrayList<View>();
        windows.add(activity.getWindow().getDecorView());
        // The shown-dialogs list can still hold dialogs that were later dismissed, so isShowing
        // filters them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /** The shown view of that XML id, or else with that label or hint; the topmost window first. */
    private View find(String name) {
        List<View> windows = windows();
        // Walks backwards because later dialogs sit above earlier ones. A button on the top dialog
        // therefore wins over a view with the same name underneath it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(top(windows.get(i)), name);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** In the activity's window, the scene on top (the last view of the content); a dialog whole. */
    private View top(View window) {
        ViewGroup content = window.findViewById(android.R.id.content);
        // Only the last child of the activity's content is searched, so scenes stacked beneath the
        // top one are ignored. When the content is empty the whole decor view is used.
        return window != activity.getWindow().getDecorView() || content.getChildCount() == 0 ? window
                : content.getChildAt(content.getChildCount() - 1);
    }

    private static View find(View view, String name) {
        // A view that is not visible is rejected before its children are visited, so a hidden
        // scene's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A tag matches with or without a leading '#'. Labels and hints match case-insensitively,
        // and only on text views with a click listener, so a plain caption is never a tap target.
        if (name.equals(view.getTag()) || ("#" + name).equals(view.getTag()) || view instanceof TextView && view.hasOnClickListeners()
                && (name.equalsIgnoreCase(((TextView) view).getText().toString())
                || name.equalsIgnoreCase(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order and returns the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        File folder = new File("target/example");
        folder.mkdirs();
        for (View window : windows()) {
            List<String> lines = new ArrayList<String>();
            // A window that prints nothing gets no header and no picture.
            print(top(window), lines);
            if (lines.isEmpty()) {
                continue;
            }
            System.out.println(window == activity.getWindow().getDecorView() ? "[activity: top scene]" : "[dialog]");
            for (String line : lines) {
                System.out.println("  " + line);
            }
            // Only the step's first word goes into the name. For example, the third picture, taken
            // during "tap signup-button", is saved as 03-tap.png.
            File png = new File(folder, String.format("%02d-%s.png", ++shot, step.split(" ")[0]));
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + png + ")");
        }
    }

    /**
     * Each branch ends the descent. The EditText and Button branches come before the plain
     * TextView branch because both classes extend TextView. A text view with empty text falls
     * through to no output, and an image is listed only when it has a String tag.
     */
    private static void print(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only String tags are printed, so a view without one is shown by its kind alone.
        String id = view.getTag() instanceof String ? " " + view.getTag() : "";
        if (view instanceof EditText) {
            lines.add("field" + id + ": \"" + ((EditText) view).getText() + "\" (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof Button) {
            lines.add("button" + id + ": " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add("text" + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && !id.isEmpty()) {
            lines.add("image" + id);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}

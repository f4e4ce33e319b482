/*
 * Exercises HammerNativeActivity's native alert dialogs and PermissionManager's runtime permission
 * flow under Robolectric. Shown dialogs are clicked through the shadow alert dialog, and the main
 * looper is idled so their handlers run. Each handler's effect is read back as messages sent to
 * the game through UnityPlayer. PermissionManager holds one pending request at a time:
 * canRequestPermissions stays false until onRequestPermissionsResult settles it, and the granted
 * or denied callback id then goes to BFPluginListener.HandleUnityMessage. tearDown completes any
 * request left pending so the next test can start one.
 */
package com.jalnotor.hammer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The native alerts and permission requests that the game's scripts ask of the Unity activity. */
@RunWith(RobolectricTestRunner.class)
public class HammerNativeActivityTest {

    private HammerNativeActivity activity;
    private int sentBefore;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HammerNativeActivity.class).setup().get();
        // The count before the test, so sent() reports only the messages this test caused.
        sentBefore = UnityPlayer.getSentMessages().size();
    }

    @After
    public void tearDown() {
        PermissionManager.completePermissionRequest();
    }

    /** The messages that reached the game since the test began, each as "object.method(data)". */
    private List<String> sent() {
        // Each message is an array of object name, method and data.
        return UnityPlayer.getSentMessages().subList(sentBefore, UnityPlayer.getSentMessages().size()).stream()
                .map(m -> m[0] + "." + m[1] + "(" + m[2] + ")").toList();
    }

    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // The button's click handler runs once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void alertShowsItsTextAndItsButtonSendsTheData() {
        // The arguments are title, message, button text, game object, method, and the data sent on
        // tap.
        activity.showAlert("Saved", "Your game was saved.", "OK", "Menu", "OnAlert", "saved");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getTitle());
        assertEquals("Your game was saved.", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The dialog can't be dismissed without choosing its button.
        assertFalse(shadowOf(dialog).isCancelable());

        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Menu.OnAlert(saved)"), sent());
    }

    @Test
    public void twoButtonAlertSendsTheDataOfTheButtonTapped() {
        activity.show2ButtonAlert("Quit", "Leave the level?", "Yes", "No", "Level", "OnQuit", "quit", "stay");
        // The negative button shows "No" and sends the second data value, "stay".
        assertEquals("No", click(DialogInterface.BUTTON_NEGATIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        activity.show2ButtonAlert("Quit", "Leave the level?", "Yes", "No", "Level", "OnQuit", "quit", "stay");
        click(DialogInterface.BUTTON_POSITIVE);

        // Messages arrive in tap order: the negative tap first, then the positive one sending
        // "quit".
        assertEquals(List.of("Level.OnQuit(stay)", "Level.OnQuit(quit)"), sent());
    }

    @Test
    public void grantedPermissionSendsTheGrantedId() {
        PermissionManager.requestPermissions(new String[] {Manifest.permission.CAMERA}, "cam-yes", "cam-no");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // While a request is pending, no new one may start.
        assertFalse(PermissionManager.canRequestPermissions());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("BFPluginListener.HandleUnityMessage(cam-yes)"), sent());
        assertTrue(PermissionManager.canRequestPermissions());
        // Once the request is answered, the stored granted id is cleared.
        assertNull(PermissionManager.getGrantedCallbackID());
    }

    @Test
    public void deniedPermissionSendsTheDeniedId() {
        PermissionManager.requestPermissions(new String[] {Manifest.permission.CAMERA}, "cam-yes", "cam-no");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(List.of("BFPluginListener.HandleUnityMessage(cam-no)"), sent());
        // A denial also ends the pending request.
        assertTrue(PermissionManager.canRequestPermissions());
    }

    @Test
    public void onlyPermissionsNotYetGrantedAreAskedForAndAllGrantedIsGrantedAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionManager.hasPermission(Manifest.permission.CAMERA));
        assertFalse(PermissionManager.hasPermission(Manifest.permission.READ_CONTACTS));

        PermissionManager.requestPermissions(new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS},
                "both-yes", "both-no");
        // CAMERA is already granted, so only READ_CONTACTS is asked for.
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The result is passed with request code 0 directly; granting the one missing permission
        // sends the granted id.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});

        // Nothing left to ask: no request reaches Android, the game hears "granted" and may ask again.
        PermissionManager.requestPermissions(new String[] {Manifest.permission.CAMERA}, "cam-yes", "cam-no");
        assertEquals(List.of("BFPluginListener.HandleUnityMessage(both-yes)", "BFPluginListener.HandleUnityMessage(cam-yes)"),
                sent());
        // The last request Android saw is still the earlier one.
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(PermissionManager.canRequestPermissions());
    }

    @Test
    public void aSecondRequestWhileOneIsPendingIsIgnored() {
        PermissionManager.requestPermissions(new String[] {Manifest.permission.CAMERA}, "cam-yes", "cam-no");
        PermissionManager.requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, "con-yes", "con-no");
        // The second call changed nothing: the last request is still CAMERA.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // An empty result array counts as a denial, so the first request's denied id is sent.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[0]);
        assertEquals(List.of("BFPluginListener.HandleUnityMessage(cam-no)"), sent());
    }
}

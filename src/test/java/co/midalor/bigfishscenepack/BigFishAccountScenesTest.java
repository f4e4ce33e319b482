/*
 * Drives the pack's account scenes the way a user would, on a running SDK session. The scenes
 * covered are finding friends through connect widgets placed in numbered slots, picking a year,
 * editing account info and uploading a profile picture. Each test shows a scene, waits until the
 * rule reports it on top, acts on views found by XML id, then waits for the result: the SDK's
 * current user changing, the server recording a call, or an alert. The rule starts the SDK with
 * the Facebook, Google+ and Phonebook plugins and the sign-up server before each test, and stops
 * both after it.
 */
package co.midalor.bigfishscenepack;

import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.localized;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.takeAlert;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.tap;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.text;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.type;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.impl.FindFriendsScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveAccountInfoScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveYearPickerScene;
import co.midalor.bigfishscenepack.ui.scene.impl.UploadProfilePhotoScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.internal.plugin.ConnectPluginTest;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;
import co.midalor.sdk.ui.RaveProxyActivity;
import co.midalor.sdk.ui.scenes.UploadPhotoSceneListener;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.util.PhoneBookContactsHelper;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigFishAccountScenesTest {

    /**
     * The rule's before runs ahead of each test and its after once the test ends, so every test
     * shows its scene on a freshly started SDK.
     */
    @Rule
    public final BigFishSceneTestSupport support = new BigFishSceneTestSupport();

    /**
     * The slots are views with XML ids slot1, slot2 and so on, each holding at most the widget
     * placed in it as its first child; null means the slot is empty.
     */
    private static View slotContent(int slot) {
        ViewGroup group = (ViewGroup) view("slot" + slot);
        return group.getChildCount() == 0 ? null : group.getChildAt(0);
    }

    @Test
    public void findFriendsSlotsTheUnconnectedOptionsConnectsFacebookAndUploadsThePhoneBook() throws Exception {
        // Puts a contacts provider under the contacts authority, so the phone-book upload below
        // has device contacts to read.
        Robolectric.setupContentProvider(ConnectPluginTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        FindFriendsScene scene = new FindFriendsScene(support.sdk.activity);
        scene.show();
        support.awaitTop(FindFriendsScene.class);
        // With nothing connected, the three options fill slots 1 to 3 in this order. Asserting
        // that slot 4 is empty shows nothing else was offered.
        assertEquals(view("facebook-connect-widget"), slotContent(1));
        assertEquals(view("gplus-connect-widget"), slotContent(2));
        assertEquals(view("phone-book-connect-widget"), slotContent(3));
        assertEquals(null, slotContent(4));

        // Prepares a signed-in Facebook account with this id and name before the tap that connects
        // it.
        support.sdk.signInToFacebook("fb-3", "Kim");
        tap("facebook-connect-widget");
        // Once connected, the Facebook option leaves the slots and the others move up one: Google+
        // goes to slot 1 and the phone book to slot 2.
        MidaLorTestSupport.await(() -> slotContent(1) == view("gplus-connect-widget"));
        assertTrue(MidaLor.isPluginReady("Facebook"));
        assertEquals(view("phone-book-connect-widget"), slotContent(2));

        tap("phone-book-connect-widget");
        // The upload shows up as a POST to me/contacts on the server. Then the confirmation alert
        // appears, which takeAlert also closes.
        MidaLorTestSupport.await(() -> support.sdk.server.getCalls().contains("POST me/contacts"));
        MidaLorTestSupport.await(() -> localized("RSPhoneBookContactsAddedStr").equals(takeAlert()));
        assertTrue(PhoneBookContactsHelper.isPhoneBookConnected(MidaLor.getCurrentUser().getRaveId()));
        // Connected, the phone book leaves slot 2. With Google+ alone in slot 1, slot 2 is now
        // empty.
        assertEquals(null, slotContent(2));
    }

    @Test
    public void aPhoneBookUploadThatFailsOffersThePhoneBookAgain() throws Exception {
        Robolectric.setupContentProvider(ConnectPluginTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        new FindFriendsScene(support.sdk.activity).show();
        support.awaitTop(FindFriendsScene.class);
        View phoneBook = view("phone-book-connect-widget");
        assertEquals(phoneBook, slotContent(3));
        // With the server stopped, the phone-book upload cannot succeed.
        support.sdk.server.stop();

        tap("phone-book-connect-widget");
        // The comparison is by identity: after the failure, the very same widget object is back in
        // slot 3 and still visible.
        MidaLorTestSupport.await(() -> slotContent(3) == phoneBook);
        assertEquals(View.VISIBLE, phoneBook.getVisibility());
        assertFalse(PhoneBookContactsHelper.isPhoneBookConnected(MidaLor.getCurrentUser().getRaveId()));
    }

    @Test
    public void findFriendsOffersGooglePlusOnlyWhereItIsRegistered() throws Exception {
        // Started again with the example start's plugins: Google sign-in, not Google+.
        MidaLorTestSupport.forgetSdk();
        // forgetSdk drops the SDK the rule started, so onStart and initialize can bring it up
        // again with a different plugin list.
        MidaLor.onStart(support.sdk.activity);
        for (String plugin : new String[] {"Facebook", "Google", "Phonebook"}) {
            MidaLor.authenticationManager.registerConnectPlugin(plugin);
        }
        // The plugins are registered before initialize. A null result from initialize is the
        // success case these tests assert.
        assertEquals(null, MidaLorTestSupport.initialize(support.sdk.activity, support.sdk.server.getUrl()));
        new FindFriendsScene(support.sdk.activity).show();
        support.awaitTop(FindFriendsScene.class);
        assertEquals(view("facebook-connect-widget"), slotContent(1));
        assertEquals(view("phone-book-connect-widget"), slotContent(2));
        // Without Google+ registered, only two options are offered; the Google sign-in plugin gets
        // no slot.
        assertEquals(null, slotContent(3));
    }

    @Test
    public void theYearTappedInThePickerReachesItsListener() throws Exception {
        RaveYearPickerScene scene = new RaveYearPickerScene(support.sdk.activity, 1990);
        int[] picked = {0};
        scene.setYearSelectionListener(year -> picked[0] = year);
        scene.show();
        support.awaitTop(RaveYearPickerScene.class);
        // The view with this XML id wraps the ListView as its first child.
        ListView list = (ListView) ((ViewGroup) view("year-picker-list-view")).getChildAt(0);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(99, list.getCount());
        // The row at position thisYear - 1990 reads 1990, so rows run downward from the current
        // year: position 0 is this year and position p is p years back.
        View row = list.getAdapter().getView(thisYear - 1990, null, list);
        assertEquals("1990", ((TextView) row.findViewById(com.telvator.bfglib.R.id.year_label)).getText().toString());

        // A click on position 3 hands the listener the year three back from now, and the pick also
        // finishes the scene.
        list.performItemClick(row, 3, 3);
        assertEquals(thisYear - 3, picked[0]);
        assertTrue(scene.isFinished());
    }

    @Test
    public void accountInfoTogglesFriendsSavesNameBirthdayAndPictureThenSignsOut() throws Exception {
        support.sdk.signInToFacebook("fb-4", "Max");
        // Logs in with Facebook before the scene opens. complete waits for the callback, and null
        // is its no-error result.
        assertEquals(null, ConnectTestSupport.complete(l -> MidaLor.loginWith("Facebook", l)));
        RaveAccountInfoScene scene = new RaveAccountInfoScene(support.sdk.activity);
        scene.show();
        support.awaitTop(RaveAccountInfoScene.class);
        View facebook = view("facebook-connect-widget");
        // The friend-sync switch is two views, exactly one of them visible. Which one is visible
        // gives the state before the tap.
        View on = XMLSceneUtils.findXMLViewById(facebook, "switch-on");
        View off = XMLSceneUtils.findXMLViewById(facebook, "switch-off");
        boolean wasOn = on.getVisibility() == View.VISIBLE;
        assertEquals(wasOn, off.getVisibility() == View.GONE);
        (wasOn ? on : off).performClick();
        MidaLorTestSupport.await(() -> (on.getVisibility() == View.VISIBLE) != wasOn);
        // The toggle's replies refresh the labels from the user: they are in before the typing.
        MidaLorTestSupport.awaitReplies();
        // After the toggle, friend sync for Facebook is the opposite of what the switch showed
        // before.
        assertEquals(wasOn, MidaLor.contactsManager.isFriendSyncEnabled("Facebook") == false);

        type("display-name-label", "Mo");
        tap("save-button");
        // A two-character name is refused with the length alert, and the scene stays open for
        // another try.
        assertEquals(localized("RSScreenNameLengthErrorStr"), takeAlert());

        type("display-name-label", "Morgan");
        // The two-digit year 85 is stored as 1985 with March 15, as the assertions below check.
        type("birthday-label", "03/15/85");
        tap("add-picture-button");
        // Answers the pick the tap started as if the user had chosen the file from picture(),
        // using the widget's request code.
        RaveSceneContext.dispatchProxyResult(EditProfilePictureWidget.PICK_PICTURE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        tap("save-button");
        MidaLorTestSupport.await(() -> "Morgan".equals(MidaLor.getCurrentUser().getDisplayName()));
        MidaLorTestSupport.await(() -> MidaLor.getCurrentUser().getPictureURL() != null);
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(MidaLor.getCurrentUser().getBirthdate());
        assertEquals(1985, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
        assertEquals(15, birthday.get(Calendar.DAY_OF_MONTH));
        // A successful save finishes the scene, and the name and picture are then found on the
        // current user.
        MidaLorTestSupport.await(scene::isFinished);

        // Shown again, the birthday reads as it was typed, so a save keeps it.
        RaveAccountInfoScene again = new RaveAccountInfoScene(support.sdk.activity);
        again.show();
        support.awaitTop(RaveAccountInfoScene.class);
        assertEquals("03/15/85", text("birthday-label"));
        // The sign-out button's label carries the saved display name.
        assertTrue(text("signout-button").contains("Morgan"));
        // The scene's own fetches are answered before the tap: a reply of the ended session that
        // comes in after the sign-out still writes its user back.
        MidaLorTestSupport.awaitReplies();
        tap("signout-button");
        MidaLorTestSupport.await(again::isFinished);
        // The sign-out finishes the scene and leaves the SDK unauthenticated.
        assertFalse(MidaLor.isAuthenticated());
    }

    @Test
    public void accountInfoKeepsTheTypedNameTrimmedWhenAnEmailIsAdded() throws Exception {
        RaveAccountInfoScene scene = new RaveAccountInfoScene(support.sdk.activity);
        scene.show();
        support.awaitTop(RaveAccountInfoScene.class);
        MidaLorTestSupport.awaitReplies();
        // A fresh guest starts with no display name; awaiting the replies first keeps them from
        // overwriting the typed fields.
        assertEquals(null, MidaLor.getCurrentUser().getDisplayName());

        type("email-label", "nora@example.com");
        type("display-name-label", "  Norah ");
        tap("save-button");
        MidaLorTestSupport.await(scene::isFinished);
        assertEquals("nora@example.com", MidaLor.getCurrentUser().getEmail());
        // The email is stored as typed, and the padded name is stored trimmed of its leading and
        // trailing spaces.
        assertEquals("Norah", MidaLor.getCurrentUser().getDisplayName());
    }

    /** A picture in the gallery. */
    private File picture() throws Exception {
        // Each call writes the same cache file again: an 8 by 8 PNG at full quality, enough for a
        // picture to upload.
        File picked = new File(support.sdk.activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    @Test
    public void aPickedImageIsUploadedAsTheProfilePicture() throws Exception {
        File picked = picture();
        UploadProfilePhotoScene scene = new UploadProfilePhotoScene(support.sdk.activity);
        boolean[] uploaded = {false};
        scene.setListener((UploadPhotoSceneListener) (photoUploaded, didCancel, e) -> uploaded[0] = photoUploaded);
        scene.show();
        support.awaitTop(UploadProfilePhotoScene.class);
        tap("upload-photo-button");
        Intent pick = shadowOf(support.sdk.activity).getNextStartedActivity();
        // The pick goes through the proxy activity. The started intent carries the real
        // ACTION_PICK intent as an extra.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(RaveProxyActivity.EXTRA_INTENT)).getAction());

        // Sends the chosen file back under request code 200, then waits until the current user has
        // a picture URL.
        RaveSceneContext.dispatchProxyResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        MidaLorTestSupport.await(() -> MidaLor.getCurrentUser().getPictureURL() != null);
        tap("done-button");
        // onStop is called on the scene directly, and the listener's report of the upload is
        // checked after it.
        scene.onStop();
        assertTrue(uploaded[0]);
    }
}

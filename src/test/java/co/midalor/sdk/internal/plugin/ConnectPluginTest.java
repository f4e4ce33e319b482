/*
 * Tests the Facebook, Google, Twitter and Phonebook connect plugins through the SDK's
 * authentication, contacts and friends APIs. ConnectTestSupport starts the SDK with the plugin
 * names given, signs accounts in on the service side through its signInTo… methods and
 * sdk.connect, and counts the server calls by prefix. complete(...) starts an operation with a
 * listener and returns the RaveException handed to that listener, or null on success, so most
 * steps are written as assertNull(complete(...)). The tests cover registration, login and logout,
 * connect, disconnect and force connect, conflict and merge policies, token upgrade, contact sync,
 * and failure when no account is signed in. tearDown stops the support object only if the test got
 * as far as starting it.
 */
package co.midalor.sdk.internal.plugin;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveConflictResolutionPolicy;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveConflictResolutionPolicy.ConflictType;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.sdk.ui.RaveConnectController;

import com.facebook.AccessToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectPluginTest {

    /**
     * Assigned by each test through ConnectTestSupport.start; it stays null if a test fails before
     * that call, which is why tearDown checks it.
     */
    private ConnectTestSupport sdk;

    @After
    public void tearDown() throws Exception {
        if (sdk != null) {
            sdk.stop();
        }
    }

    /** Logs the guest in with Facebook account uid (connecting it), then logs out: a new guest. */
    private String facebookUserThenLogOut(String uid, String name) throws Exception {
        // Makes this account the one signed in on the service, so the Facebook login picks it up.
        sdk.signInToFacebook(uid, name);
        assertNull(complete(l -> MidaLor.loginWith("Facebook", l)));
        // Captured before logging out, because after the logout the current user is a new guest.
        String raveId = MidaLor.getCurrentUser().getRaveId();
        assertNull(complete(l -> MidaLor.authenticationManager.logOut(l)));
        return raveId;
    }

    /**
     * Expects exactly one external contact from the plugin, with the given display name and the
     * given external id stored under the plugin's name.
     */
    private RaveContact assertOnlyExternalContact(String plugin, String name, String id) throws Exception {
        List<RaveContact> contacts = externalContacts(plugin);
        assertEquals(1, contacts.size());
        assertEquals(name, contacts.get(0).getUser().getDisplayName());
        assertEquals(id, contacts.get(0).getExternalIds().get(plugin));
        return contacts.get(0);
    }

    private List<RaveContact> externalContacts(String plugin) throws Exception {
        final List<RaveContact> result = new ArrayList<>();
        // The fetch callback copies the contacts and then hands its error to the listener, so
        // complete() returns only after the list has been filled.
        assertNull(complete(l -> MidaLor.contactsManager.fetchExternalFrom(plugin, RaveContactsManager.RaveContactsFilter.INCLUDE_ALL,
                (contacts, e) -> {
                    // On error no contacts are passed, and the list stays empty.
                    if (contacts != null) {
                        result.addAll(contacts);
                    }
                    l.onComplete(e);
                })));
        return result;
    }

    @Test
    public void pluginsRegisterByName() throws Exception {
        sdk = ConnectTestSupport.start("Facebook", "Google", "Google+", "Twitter", "Phonebook", "Myspace");

        List<String> keys = new ArrayList<>();
        for (Object plugin : MidaLor.authenticationManager.getConnectPlugins()) {
            keys.add(((RaveConnectPlugin) plugin).getKeyName());
        }
        // Sorted so the comparison does not depend on the order in which the plugins are
        // registered.
        keys.sort(null);
        // Six names are requested but five keys are expected; the sixth name does not produce a
        // plugin.
        assertEquals(List.of("Facebook", "Google", "Google+", "Phonebook", "Twitter"), keys);
        // The plugin is registered, but with no account signed in it is not ready.
        assertFalse(MidaLor.isPluginReady("Facebook"));
    }

    @Test
    public void loginWithFacebookFindsOrMakesTheUserOfTheAccount() throws Exception {
        sdk = ConnectTestSupport.start("Facebook");
        String guest = MidaLor.getCurrentUser().getRaveId();
        sdk.signInToFacebook("fb-1", "Ann");

        assertNull(complete(l -> MidaLor.loginWith("Facebook", l)));
        assertTrue(MidaLor.isAuthenticated());
        // Logging in with an account no user owns connects it to the current guest, and the user
        // keeps its id.
        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertEquals("fb-1", MidaLor.getCurrentUser().getFacebookId());
        assertTrue(MidaLor.isPluginReady("Facebook"));

        assertNull(complete(l -> MidaLor.authenticationManager.logOut(l)));
        assertFalse(MidaLor.isAuthenticated());
        // Logging out replaces the user with a new guest.
        assertNotEquals(guest, MidaLor.getCurrentUser().getRaveId());
        sdk.signInToFacebook("fb-1", "Ann");

        assertNull(complete(l -> MidaLor.loginWith("Facebook", l)));
        // Logging in again with the same account returns the account's user, which is the original
        // guest.
        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isAuthenticated());

        // With no session at all, a new account registers a new user.
        RaveSettings.set(RaveSettings.General.AutoGuestLogin, false);
        assertNull(complete(l -> MidaLor.authenticationManager.logOut(l)));
        assertFalse(MidaLor.isLoggedIn());
        sdk.signInToFacebook("fb-9", "Zoe");
        assertNull(complete(l -> MidaLor.loginWith("Facebook", l)));
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("Zoe", MidaLor.getCurrentUser().getDisplayName());
        assertEquals("fb-9", MidaLor.getCurrentUser().getFacebookId());
    }

    @Test
    public void connectThenDisconnectTwitter() throws Exception {
        sdk = ConnectTestSupport.start("Twitter");
        sdk.signInToTwitter("tw-1", "Tom");

        assertNull(complete(l -> MidaLor.connectTo("Twitter", l)));
        assertEquals("tw-1", MidaLor.getCurrentUser().getTwitterId());
        assertTrue(MidaLor.isAuthenticated());
        assertTrue(MidaLor.isPluginReady("Twitter"));

        assertNull(complete(l -> MidaLor.authenticationManager.disconnectFrom("Twitter", l)));
        // Disconnecting clears the Twitter id on the user, the Twitter SDK's active session, and
        // the plugin's readiness.
        assertNull(MidaLor.getCurrentUser().getTwitterId());
        assertNull(TwitterSession.getActiveSession());
        assertFalse(MidaLor.isPluginReady("Twitter"));
    }

    @Test
    public void forceConnectTakesTheAccountFromItsUser() throws Exception {
        sdk = ConnectTestSupport.start("Facebook");
        // The first user now owns fb-1, and the current user is a new guest.
        String ann = facebookUserThenLogOut("fb-1", "Ann");
        sdk.signInToFacebook("fb-1", "Ann");

        // Force connect moves fb-1 from its owner to the current guest.
        assertNull(complete(l -> MidaLor.authenticationManager.forceConnectTo("Facebook", l)));
        String guest = MidaLor.getCurrentUser().getRaveId();
        assertNotEquals(ann, guest);
        assertEquals("fb-1", MidaLor.getCurrentUser().getFacebookId());
        assertNull(complete(l -> MidaLor.authenticationManager.logOut(l)));

        // Logging in with fb-1 now yields the guest, which is the account's new owner.
        assertEquals(guest, facebookUserThenLogOut("fb-1", "Ann"));
    }

    @Test
    public void conflictsGoToThePolicyOrMerge() throws Exception {
        sdk = ConnectTestSupport.start("Facebook", "Twitter");
        String ann = facebookUserThenLogOut("fb-1", "Ann");
        sdk.signInToTwitter("tw-1", "Tom");
        assertNull(complete(l -> MidaLor.connectTo("Twitter", l)));
        String tom = MidaLor.getCurrentUser().getRaveId();
        List<ConflictType> conflicts = new ArrayList<>();
        // Records the conflict type and completes with an exception, so the connect that reached
        // it fails.
        RaveConflictResolutionPolicy refuse = (plugin, type, error, callback) -> {
            conflicts.add(type);
            callback.conflictHandlingComplete(new Exception("refused"));
        };

        // The account belongs to another user: the plugin's own policy decides.
        MidaLor.authenticationManager.setConflictResolutionPolicyFor("Facebook", refuse);
        sdk.signInToFacebook("fb-1", "Ann");
        assertNotNull(complete(l -> MidaLor.connectTo("Facebook", l)));
        assertEquals(List.of(ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount), conflicts);
        // After the refusal the plugin signs out, so no Facebook token is left.
        assertNull("the plugin logs out", AccessToken.getCurrentAccessToken());
        assertEquals(tom, MidaLor.getCurrentUser().getRaveId());

        // The user is connected to another account of the service: the policy given decides.
        MidaLor.authenticationManager.setConflictResolutionPolicyFor("Facebook", null);
        sdk.signInToFacebook("fb-2", "Tom");
        // fb-2 has no owner, so connecting it succeeds.
        assertNull(complete(l -> MidaLor.connectTo("Facebook", l)));
        sdk.signInToFacebook("fb-3", "Tom");
        assertNotNull(complete(l -> MidaLor.authenticationManager.connectTo("Facebook", refuse, l)));
        // The current user already has fb-2, so connecting fb-3 raises the second conflict type,
        // which the refusing policy records as its second entry.
        assertEquals(ConflictType.PluginAccountAlreadyInUse, conflicts.get(1));

        // Else the default policy asks the merge policy, showing the other user.
        List<String> shown = new ArrayList<>();
        // Records which user is shown and accepts the merge.
        MidaLor.authenticationManager.setMergePolicy((user, decision) -> {
            shown.add(user.getDisplayName());
            decision.mergeDecision(true);
        });
        sdk.signInToFacebook("fb-1", "Ann");
        assertNull(complete(l -> MidaLor.connectTo("Facebook", l)));
        assertEquals(List.of("Ann"), shown);
        // After the merge, the current user is fb-1's owner.
        assertEquals(ann, MidaLor.getCurrentUser().getRaveId());

        // A guest is merged into the other user at once.
        assertNull(complete(l -> MidaLor.authenticationManager.logOut(l)));
        sdk.signInToFacebook("fb-1", "Ann");
        assertNull(complete(l -> MidaLor.connectTo("Facebook", l)));
        assertEquals(ann, MidaLor.getCurrentUser().getRaveId());
        // Merging a guest asks no one: the merge policy and the conflict list each keep their
        // earlier count.
        assertEquals(1, shown.size());
        assertEquals(2, conflicts.size());
    }

    @Test
    public void withoutAMergePolicyTheUserIsAskedAndMayForceTheConnection() throws Exception {
        // Set before start so the SDK reads it when it starts.
        RaveSettings.set(RaveSettings.General.AllowForceDisconnect, true);
        sdk = ConnectTestSupport.start("Facebook", "Twitter");
        facebookUserThenLogOut("fb-1", "Ann");
        sdk.signInToTwitter("tw-1", "Tom");
        assertNull(complete(l -> MidaLor.connectTo("Twitter", l)));
        sdk.signInToFacebook("fb-1", "Ann");

        List<RaveException> done = new ArrayList<>();
        // The listener adds the outcome to done, so the test can wait on it while the dialog is
        // handled.
        MidaLor.connectTo("Facebook", done::add);
        // The question comes after the progress display.
        MidaLorTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Pressing the positive button forces the connection.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MidaLorTestSupport.await(() -> !done.isEmpty());
        assertNull(done.get(0));
        assertEquals("fb-1", MidaLor.getCurrentUser().getFacebookId());
        // The current user now holds both accounts, so fb-1 was taken from its previous owner.
        assertEquals("tw-1", MidaLor.getCurrentUser().getTwitterId());
    }

    @Test
    public void anImportedTokenConnectsTheGuest() throws Exception {
        sdk = ConnectTestSupport.start("Twitter");

        // The token returned by signIn is handed over directly; no listener is passed, so the test
        // waits for the plugin to become ready.
        MidaLor.authenticationManager.useTokenForRaveUpgradeWith("Twitter", sdk.connect.signIn("twitter", "tw-1", "Tom"));
        MidaLorTestSupport.await(() -> MidaLor.isPluginReady("Twitter"));
        assertEquals("tw-1", MidaLor.getCurrentUser().getTwitterId());
        assertTrue(MidaLor.isAuthenticated());
    }

    @Test
    public void liveContactsSyncWhenTheFacebookFriendsChange() throws Exception {
        RaveSettings.set(RaveSettings.Facebook.AlwaysUseLiveContacts, true);
        sdk = ConnectTestSupport.start("Facebook");
        // The other user owns fb-2, and the current user is a new guest.
        String bob = facebookUserThenLogOut("fb-2", "Bob");
        sdk.signInToFacebook("fb-1", "Ann");
        assertNull(complete(l -> MidaLor.connectTo("Facebook", l)));
        assertNull(complete(l -> MidaLor.friendsManager.startFriendSyncFor("Facebook", l)));
        String ann = MidaLor.getCurrentUser().getRaveId();
        // Right after the first sync, the server holds no contacts for this user.
        assertEquals(Map.of(), sdk.connect.contactsOf(ann));
        RaveCoreFriends friends = (RaveCoreFriends) MidaLor.friendsManager;

        // The two accounts become friends on the service side only; updateAll must notice the
        // change and upload it.
        sdk.connect.befriend("facebook", "fb-1", "fb-2");
        List<RaveException> done = new ArrayList<>();
        MidaLor.contactsManager.updateAll(done::add);
        MidaLorTestSupport.await(() -> sdk.connect.contactsOf(ann).containsKey(bob) && !done.isEmpty());
        // Lets any further replies arrive, so a second call to the listener would be counted
        // before the check below.
        MidaLorTestSupport.awaitReplies();
        assertEquals("updateAll's listener is called once", 1, done.size());
        assertNull(done.get(0));

        // Counts taken before the sync, so later calls can be compared against them.
        long uploads = sdk.calls("POST me/contact_lists");
        long graphCalls = sdk.calls("GET graph");
        friends.tryFriendsSync("Facebook", false, null);
        // Waits until the sync has read the friend list again.
        MidaLorTestSupport.await(() -> sdk.calls("GET graph") > graphCalls);
        long until = System.currentTimeMillis() + 500;
        // Waits another 500 ms so that an upload triggered by the sync would already be counted.
        MidaLorTestSupport.await(() -> System.currentTimeMillis() > until);
        // The friend list is unchanged, so no contact list is uploaded.
        assertEquals("no change, no upload", uploads, sdk.calls("POST me/contact_lists"));
    }

    @Test
    public void googleContactsAreFetchedForTheDevicesGoogleAccount() throws Exception {
        sdk = ConnectTestSupport.start("Google");
        sdk.signInToGoogle("g-1", "Gail");
        sdk.connect.signIn("google", "g-2", "Greg");
        sdk.connect.befriend("google", "g-1", "g-2");
        assertNull(complete(l -> MidaLor.connectTo("Google", l)));
        assertEquals("g-1", MidaLor.getCurrentUser().getGoogleId());

        // The only external contact is the friend account, not the device's own account.
        assertOnlyExternalContact("Google", "Greg", "g-2");
    }

    /** The device's contacts provider, with one contact. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns are whatever projection the caller asked for, and each row gives values
            // for three of them.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query returns the same single row; the third column holds an email address
            // when the path ends in "emails" and a phone number otherwise.
            cursor.addRow(new Object[] {"7", "Pat Lee", uri.getPath().endsWith("emails") ? "pat@example.com" : "555-0100"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only serves reads; getType, insert, delete and update change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void phonebookContactsAreReadFromTheDeviceAndSynced() throws Exception {
        // Registers DeviceContacts under the contacts authority, so the plugin's reads of the
        // phone book reach it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        sdk = ConnectTestSupport.start("Phonebook");
        assertNull(complete(l -> MidaLor.checkReadinessOf("Phonebook", (ready, e) -> l.onComplete(e))));

        // The phone book contact is identified by its phone number; its email comes from the
        // provider's emails query.
        RaveContact contact = assertOnlyExternalContact("Phonebook", "Pat Lee", "555-0100");
        assertEquals("pat@example.com", contact.getUser().getEmail());

        // Friend sync adds the phone book's addresses as contacts.
        assertNull(complete(l -> MidaLor.friendsManager.startFriendSyncFor("Phonebook", l)));
        // The first friend sync sends the contacts to the server in one POST.
        assertEquals(1, sdk.calls("POST me/contacts"));
        assertNotNull(((RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Phonebook")).getLastFriendsSyncDate());

        // The guest disconnects the phone book and connects it again through the connect widget's controller.
        RaveConnectController controller = new RaveConnectController("Phonebook", false);
        // A no-op observer is set before the controller is used.
        controller.setObserver(state -> { });
        // The callback is set before each attempt so the listener receives that attempt's result.
        assertNull(complete(l -> { controller.setCallback(l); controller.attemptDisconnect(); }));
        assertFalse(MidaLor.isPluginReady("Phonebook"));
        // A readiness check, as the connect widget makes when it refreshes, does not connect it again.
        assertNotNull(complete(l -> MidaLor.checkReadinessOf("Phonebook", (ready, e) -> l.onComplete(ready ? null : new RaveException("not ready")))));
        assertNull(complete(l -> { controller.setCallback(l); controller.attemptConnect(); }));
        assertTrue(MidaLor.isPluginReady("Phonebook"));
        // Reconnecting the phone book keeps the user a guest.
        assertTrue(MidaLor.isLoggedInAsGuest());
    }

    @Test
    public void signedOutPluginsFailWithTheirErrorAndSendNothing() throws Exception {
        sdk = ConnectTestSupport.start("Facebook", "Google");

        RaveException facebook = complete(l -> MidaLor.loginWith("Facebook", l));
        RaveException google = complete(l -> MidaLor.connectTo("Google", l));
        assertEquals("Facebook is not signed in", facebook.getMessage());
        assertEquals("No Google account is signed in", google.getMessage());
        // Neither plugin sent a POST mentioning its service.
        assertTrue(sdk.server.getCalls().stream().noneMatch(call -> call.startsWith("POST") && (call.contains("facebook") || call.contains("google"))));
        // The failed attempts leave the guest session as it was.
        assertTrue(MidaLor.isLoggedInAsGuest());
    }
}

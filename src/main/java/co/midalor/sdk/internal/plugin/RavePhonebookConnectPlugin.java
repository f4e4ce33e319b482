/*
 * Treats the device's contacts as a connectable service with no server account. Its access token
 * is the READ_CONTACTS permission name, returned only while the permission is granted and the
 * current user has no disconnected flag. That per-user flag lives in the plugin persistence
 * manager under "Disconnected." plus the Rave id: logOut sets it, and getNewToken clears it when
 * the permission is held. fetchExternalContacts joins the email and phone tables by contact id
 * into one contact each, while syncContactLists sends only email addresses to the contacts
 * manager.
 */
package co.midalor.sdk.internal.plugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Process;
import android.provider.ContactsContract;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.util.PhoneBookContactsHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's phone book, read through the ContentResolver. It needs READ_CONTACTS, which stands
 * in for a token; it has no account on the server, so connecting and disconnecting stay local.
 * Logging out drops that token for the current user until the user connects the phone book again.
 * Friend sync adds the phone book's email addresses as contacts.
 */
public class RavePhonebookConnectPlugin extends RaveConnectPluginBase {

    private static final String TAG = "RavePhonebookConnectPlugin";

    /**
     * The application context set by initialize; until then canReadContacts is false, so every
     * read path reports an error instead of querying.
     */
    private Context context;

    @Override
    public String getKeyName() {
        return "Phonebook";
    }

    @Override
    public String getDisplayName() {
        return "Phonebook";
    }

    @Override
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    private boolean canReadContacts() {
        // Checks this process's own pid and uid, so it reflects what the app itself was granted.
        return context != null && context.checkPermission(Manifest.permission.READ_CONTACTS, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private String disconnectedKey() {
        RaveUser user = MidaLor.getCurrentUser();
        // With no current user or no Rave id there is no key, so setDisconnected does nothing and
        // isDisconnected answers false.
        return user == null || user.getRaveId() == null ? null : "Disconnected." + user.getRaveId();
    }

    private void setDisconnected(boolean disconnected) {
        String key = disconnectedKey();
        if (key != null) {
            ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().savePluginData(getKeyName(), key, disconnected);
        }
    }

    private boolean isDisconnected() {
        String key = disconnectedKey();
        return key != null && ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getPluginDataBoolean(getKeyName(), key, false);
    }

    @Override
    public void logOut() {
        super.logOut();
        // The flag is stored per Rave id, so it does not affect another user who signs in on the
        // device.
        setDisconnected(true);
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        // The permission name itself serves as the token; any type other than ACCESS gives null.
        return type == RaveTokenType.ACCESS && canReadContacts() && !isDisconnected() ? Manifest.permission.READ_CONTACTS : null;
    }

    @Override
    public void getNewToken(RaveCompletionListener listener) {
        // The flag is cleared only when the permission is held; the second check decides the
        // listener's result, so without the permission the flag stays and the listener gets an
        // error.
        if (canReadContacts()) {
            setDisconnected(false);
        }
        callSafely(TAG, listener, canReadContacts() ? null : new RaveException("READ_CONTACTS is not granted"));
    }

    @Override
    public void checkReadiness(RaveAuthenticationManager.RaveReadinessListener listener) {
        // Readiness needs both a logged-in SDK and a token, and the result is stored in
        // lastKnownReadiness before the listener hears it.
        lastKnownReadiness = MidaLor.isLoggedIn() && getCurrentToken(RaveTokenType.ACCESS) != null;
        callSafely(TAG, lastKnownReadiness, listener, null);
    }

    @Override
    public boolean supportsExternalContacts() {
        return true;
    }

    @Override
    public void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener) {
        if (!canReadContacts()) {
            callSafely(TAG, listener, null, new RaveException("READ_CONTACTS is not granted"));
            return;
        }
        List<RaveContact> contacts = new ArrayList<RaveContact>();
        for (String[] entry : readContacts().values()) {
            // The entry's fields go in the order readContacts fills them: name, then null, then
            // email, then phone.
            contacts.add(new RaveContactImpl(entry[0], null, entry[1], entry[2]));
        }
        callSafely(TAG, listener, contacts, null);
    }

    @Override
    public void syncContactLists(final RaveCompletionListener listener) {
        if (!canReadContacts()) {
            callSafely(TAG, listener, new RaveException("READ_CONTACTS is not granted"));
            return;
        }
        // Only email addresses are sent, so contacts that have just a phone number take no part in
        // the sync.
        List<String> emails = PhoneBookContactsHelper.parseContactsCursor(context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, PhoneBookContactsHelper.EMAIL_PROJECTION, null, null, null));
        MidaLor.contactsManager.addPhoneBookContactsByEmail(emails, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                if (error == null) {
                    // The sync date is saved only on success, so a failed upload does not count as
                    // a sync.
                    saveLastFriendsSyncDate();
                }
                callSafely(TAG, listener, error);
            }
        });
    }

    /**
     * Contact id -> {name, first email, first phone number}.
     */
    private Map<String, String[]> readContacts() {
        // LinkedHashMap keeps contacts in the order first seen, which puts contacts with an email
        // ahead of phone-only ones.
        Map<String, String[]> contacts = new LinkedHashMap<String, String[]>();
        // Emails are read before phones, so a contact's name comes from its first email row when
        // it has one.
        read(contacts, ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS, 1);
        read(contacts, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER, 2);
        return contacts;
    }

    private void read(Map<String, String[]> contacts, android.net.Uri uri, String column, int index) {
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, column};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A null cursor leaves the map as it is, so that table adds nothing.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String[] entry = contacts.get(id);
                if (entry == null) {
                    entry = new String[3];
                    contacts.put(id, entry);
                }
                // The first non-null value wins: with two email rows for contact 7, a@x then b@x,
                // entry[1] stays a@x and later rows only fill empty slots.
                entry[0] = entry[0] == null ? cursor.getString(1) : entry[0];
                entry[index] = entry[index] == null ? cursor.getString(2) : entry[index];
            }
        } finally {
            // Closed in finally, so a failing row read does not leave the cursor open.
            cursor.close();
        }
    }
}

package co.midalor.sdk.util;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;

import co.midalor.sdk.MidaLor;

import java.util.ArrayList;

/**
 * The phone book as a source of contacts: whether a user connected it, and its email addresses.
 */
public final class PhoneBookContactsHelper {
    private static final String PREFERENCES_NAME = "MidaLor.PhoneBook";

    /** The columns of the phone book's email rows that the Phonebook plugin and this helper read. */
    public static final String[] EMAIL_PROJECTION = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS};

    private PhoneBookContactsHelper() {
    }

    private static SharedPreferences preferences() {
        return MidaLor.getManager().getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPhoneBookConnected(String raveId) {
        return raveId != null && preferences().getBoolean(raveId, false);
    }

    public static void setPhoneBookConnected(String raveId, boolean connected) {
        if (raveId != null) {
            preferences().edit().putBoolean(raveId, connected).apply();
        }
    }

    /** Asks for the email addresses of the phone book; the handler's onQueryComplete gets them. */
    public static void queryPhoneBookContacts(AsyncQueryHandler handler) {
        handler.startQuery(0, null, ContactsContract.CommonDataKinds.Email.CONTENT_URI, EMAIL_PROJECTION, null, null, null);
    }

    /** The addresses of the cursor, which it closes; none for no cursor. */
    public static ArrayList<String> parseContactsCursor(Cursor cursor) {
        ArrayList<String> emails = new ArrayList<String>();
        if (cursor == null) {
            return emails;
        }
        try {
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
            while (column >= 0 && cursor.moveToNext()) {
                String email = cursor.getString(column);
                if (email != null && !email.isEmpty()) {
                    emails.add(email);
                }
            }
        } finally {
            cursor.close();
        }
        return emails;
    }
}

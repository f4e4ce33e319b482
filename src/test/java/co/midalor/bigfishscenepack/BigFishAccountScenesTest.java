package co.midalor.bigfishscenepack;

import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.localized;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.takeAlert;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.tap;
import static co.midalor.bigfishscenepack.BigFishSceneTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.impl.FindFriendsScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveYearPickerScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.util.PhoneBookContactsHelper;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigFishAccountScenesTest {

    /** The device's phone book: two addresses. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS});
            cursor.addRow(new Object[] {"ivy@example.com"});
            cursor.addRow(new Object[] {"jon@example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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

    @Rule
    public final BigFishSceneTestSupport support = new BigFishSceneTestSupport();

    private static View slotContent(int slot) {
        ViewGroup group = (ViewGroup) view("slot" + slot);
        return group.getChildCount() == 0 ? null : group.getChildAt(0);
    }

    @Test
    public void findFriendsSlotsTheUnconnectedOptionsConnectsFacebookAndUploadsThePhoneBook() throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        FindFriendsScene scene = new FindFriendsScene(support.sdk.activity);
        scene.show();
        support.awaitTop(FindFriendsScene.class);
        assertEquals(view("facebook-connect-widget"), slotContent(1));
        assertEquals(view("gplus-connect-widget"), slotContent(2));
        assertEquals(view("phone-book-connect-widget"), slotContent(3));
        assertEquals(null, slotContent(4));

        support.sdk.signInToFacebook("fb-3", "Kim");
        tap("facebook-connect-widget");
        MidaLorTestSupport.await(() -> slotContent(1) == view("gplus-connect-widget"));
        assertTrue(MidaLor.isPluginReady("Facebook"));
        assertEquals(view("phone-book-connect-widget"), slotContent(2));

        tap("phone-book-connect-widget");
        MidaLorTestSupport.await(() -> support.sdk.server.getCalls().contains("POST me/contacts"));
        MidaLorTestSupport.await(() -> localized("RSPhoneBookContactsAddedStr").equals(takeAlert()));
        assertTrue(PhoneBookContactsHelper.isPhoneBookConnected(MidaLor.getCurrentUser().getRaveId()));
        assertEquals(null, slotContent(2));
    }

    @Test
    public void theYearTappedInThePickerReachesItsListener() throws Exception {
        RaveYearPickerScene scene = new RaveYearPickerScene(support.sdk.activity, 1990);
        int[] picked = {0};
        scene.setYearSelectionListener(year -> picked[0] = year);
        scene.show();
        support.awaitTop(RaveYearPickerScene.class);
        ListView list = (ListView) ((ViewGroup) view("year-picker-list-view")).getChildAt(0);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(99, list.getCount());
        View row = list.getAdapter().getView(thisYear - 1990, null, list);
        assertEquals("1990", ((TextView) row.findViewById(com.telvator.bfglib.R.id.year_label)).getText().toString());

        list.performItemClick(row, 3, 3);
        assertEquals(thisYear - 3, picked[0]);
        assertTrue(scene.isFinished());
    }
}

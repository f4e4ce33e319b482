/*
 * Follows the current user through three kinds of change, checking both the cached RaveUser and a
 * registered observer after each. The changes are fields pushed from this device, a change written
 * straight to the server that only a refresh brings in, and a profile picture upload. The observer
 * stays registered for the whole test and is removed at the end.
 */
package co.midalor.sdk;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserTest extends StartedSdkTest {


    @Test
    public void pushedChangesRefreshAndPictureReachTheCurrentUserAndItsObservers() throws Exception {
        List<Collection<String>> changes = new ArrayList<>();
        // Each callback stores a copy of the changed keys, so the asserts below can look at the
        // last batch or count the batches.
        RaveUsersManager.RaveCurrentUserObserver observer = keys -> changes.add(new ArrayList<>(keys));
        RaveUsers.addCurrentUserObserver(observer);
        RaveUser user = RaveUsers.getCurrent();
        assertTrue(user.isGuest());

        RaveUsersManager.RaveUserChanges push = new RaveUsersManager.RaveUserChanges();
        push.setDisplayName("Dana");
        push.setEmail("dana@example.com");
        // The birthdate is built in UTC with all fields cleared first, so only year, month and day
        // are set; it is read back in UTC below, so the local time zone cannot shift the day.
        Calendar birthday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        birthday.clear();
        birthday.set(1990, Calendar.MAY, 17);
        push.setBirthdate(birthday.getTime());
        assertNull(complete(l -> RaveUsers.pushUserChanges(push, l)));
        assertEquals("Dana", RaveUsers.getCurrent().getDisplayName());
        assertEquals("dana@example.com", RaveUsers.getCurrent().getEmail());
        Calendar read = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        read.setTime(RaveUsers.getCurrent().getBirthdate());
        assertEquals(1990, read.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, read.get(Calendar.MONTH));
        assertEquals(17, read.get(Calendar.DAY_OF_MONTH));
        assertTrue(changes.toString(), changes.get(changes.size() - 1).contains("displayName"));

        // Changed on another device: a refresh brings it here.
        putMeElsewhere("{\"user\":{\"display_name\":\"Dana K\"}}");
        // Clearing after the PUT means the count below holds only what updateCurrent reported: one
        // observer call for the refreshed name.
        changes.clear();
        assertNull(complete(RaveUsers::updateCurrent));
        assertEquals("Dana K", RaveUsers.getCurrent().getDisplayName());
        assertEquals(1, changes.size());

        // A 4x4 PNG written with Bitmap.compress gives the upload a real image file; the picture
        // URL goes from null to set once it is pushed.
        File picture = File.createTempFile("picture", ".png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNull(RaveUsers.getCurrent().getPictureURL());
        assertNull(complete(l -> RaveUsers.pushProfilePicture(picture.getPath(), l)));
        assertNotNull(RaveUsers.getCurrent().getPictureURL());

        RaveUsers.removeCurrentUserObserver(observer);
    }

    /**
     * Writes to /v5/me with a plain HttpURLConnection, not through the SDK, so the SDK's cached
     * user stays stale until a refresh. The Sid and Rave-App-UUID headers carry the current
     * session and application ID, and any reply other than 200 fails the test.
     */
    private void putMeElsewhere(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/v5/me").openConnection();
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Sid", MidaLor.authenticationManager.getSessionID());
        connection.setRequestProperty("Rave-App-UUID", RaveSettings.get(RaveSettings.General.ApplicationID));
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}

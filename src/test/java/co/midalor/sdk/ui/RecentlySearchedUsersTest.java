/*
 * Checks that RecentlySearchedUsers keeps the ten most recent searched users with the newest
 * first, and that a second instance on the same context reads the same list back.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import co.midalor.sdk.internal.core.RaveUserImpl;
import co.midalor.sdk.internal.dao.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentlySearchedUsersTest {

    /**
     * Builds a user whose only set field is its id, through the DAO User that RaveUserImpl wraps.
     */
    private static RaveUserImpl user(String raveId) {
        User daoUser = new User();
        daoUser.setUuid(raveId);
        return new RaveUserImpl(daoUser);
    }

    @Test
    public void keepsTheLastTenNewestFirstAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        RecentlySearchedUsers searched = new RecentlySearchedUsers(context);
        // Twelve adds overflow the ten-entry list, so u0 and u1 drop out and u11 down to u2
        // remain, newest first.
        for (int i = 0; i < 12; i++) {
            searched.addSearchedUser(user("u" + i));
        }
        // A user searched again keeps its place.
        searched.addSearchedUser(user("u5"));

        List<String> expected = new ArrayList<String>();
        // u5 is expected in its first place, between u6 and u4, not moved to the front by the
        // repeat search.
        for (int i = 11; i >= 2; i--) {
            expected.add("u" + i);
        }
        // A fresh instance is read, so the list has to persist beyond the object that wrote it.
        assertEquals(expected, new RecentlySearchedUsers(context).getRecentlySearchedUsers());
    }
}

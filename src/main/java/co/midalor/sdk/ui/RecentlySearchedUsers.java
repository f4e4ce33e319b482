package co.midalor.sdk.ui;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.core.RaveUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class to manage recently searched users.
 *
 */
public class RecentlySearchedUsers {

    private static final String SHARED_PREFERENCES_NAME = "SearchedUserPrefs";
    private static final String SEARCHED_USERS_KEY = "SearchedUserKey";

    /**
     * Ids are joined into one preference string with this separator. split reads it as a regex,
     * and "%" has no special meaning there.
     */
    String delimiter = "%";

    Context context;

    public RecentlySearchedUsers(Context context) {
        this.context = context;
    }

    /**
     * Adds a user to the recently searched users, keeping at most ten.
     *
     * @param user the user we want to add
     */
    public void addSearchedUser(RaveUser user) {
        if (user != null) {
            String userProfileId = user.getRaveId();

            List<String> recentlySearchedIds = loadUsers();
            // Newest first. An id that is already present keeps its place and is not moved to the
            // front.
            if (!recentlySearchedIds.contains(userProfileId)) {
                recentlySearchedIds.add(0, userProfileId);
                // Eleven ids after the insert become ten by dropping the last, which is the
                // oldest.
                if (recentlySearchedIds.size() > 10) {
                    recentlySearchedIds.remove(recentlySearchedIds.size() - 1);
                }
            }

            // Written back even when the list did not change.
            saveUsers(recentlySearchedIds);
        }
    }

    /**
     * Get a list of recently searched users.
     *
     * @return      list of recently searched user ids
     */
    public List<String> getRecentlySearchedUsers() {
        return loadUsers();
    }

    /**
     * Loads a list of recently searched users from shared preferences.
     *
     * @return      list of recently searched user ids
     */
    private List<String> loadUsers() {

        List<String> searchedArray = null;

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing value gives an empty list. A stored "a%b%c" loads as [a, b, c].
        String usersAsStringV1 = prefs.getString(SEARCHED_USERS_KEY, null);

        if (usersAsStringV1 == null) {
            searchedArray = new ArrayList<String>();
        } else {
            String[] saved = usersAsStringV1.split(delimiter);
            // Copied into an ArrayList because Arrays.asList is fixed-size and addSearchedUser
            // inserts into the result.
            searchedArray = new ArrayList<String>(Arrays.asList(saved));
        }
        return searchedArray;
    }

    /**
     * Save a list of recently searched users in shared preferences.
     *
     * @param userArraylist the list of user ids we want to save
     */
    private void saveUsers(List<String> userArraylist) {
        StringBuilder usersAsStringV1 = new StringBuilder();
        boolean first = true;
        for (String user : userArraylist) {
            if (!first) {
                usersAsStringV1.append(delimiter);
            }
            usersAsStringV1.append(user);
            first = false;
        }
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(SEARCHED_USERS_KEY, usersAsStringV1.toString());
        // commit writes synchronously on the calling thread.
        edit.commit();
    }
}

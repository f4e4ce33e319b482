package co.midalor.sdk.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;

/**
 * Decides when the local store's user data is dropped: it always belongs to the signed-in user. The
 * owner of the cached data is kept in the app's preferences.
 */
public class RaveCachePolicy {

    private static final String PREFERENCES_NAME = "RaveCachePolicy";
    private static final String KEY_OWNER = "co.midalor.sdk.cacheowner";

    private final Context context;

    public RaveCachePolicy(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private String getCurrentRaveId() {
        return ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser().getRaveId();
    }

    /**
     * Data cached for another user than the one who logged in is dropped.
     */
    public void onLogin() {
        String raveId = getCurrentRaveId();
        String owner = getPrefs().getString(KEY_OWNER, null);
        if (owner != null && !owner.equals(raveId)) {
            MidaLor.getManager().getMeManager().getCache().clearExcept(raveId);
        }
        getPrefs().edit().putString(KEY_OWNER, raveId).commit();
    }

    public void onLogout() {
        MidaLor.getManager().getMeManager().getCache().clear();
        getPrefs().edit().remove(KEY_OWNER).commit();
    }

    /**
     * The session now belongs to another user: only that user's own record is kept.
     */
    public void resetForNewUser() {
        String raveId = getCurrentRaveId();
        MidaLor.getManager().getMeManager().getCache().clearExcept(raveId);
        getPrefs().edit().putString(KEY_OWNER, raveId).commit();
    }
}

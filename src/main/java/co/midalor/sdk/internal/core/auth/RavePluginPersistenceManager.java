package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each connect plugin's tokens and data in the app's preferences, under the plugin's key
 * name: tokens as "token.&lt;key&gt;.&lt;type&gt;", data as "data.&lt;key&gt;.&lt;name&gt;".
 */
public class RavePluginPersistenceManager {

    private static final String PREFERENCES_NAME = "RavePluginPersistenceManager";
    private static final String TOKEN_PREFIX = "token.";
    private static final String DATA_PREFIX = "data.";
    /** The single token a plugin kept before tokens had types. */
    private static final String V2_TOKEN_TYPE = "ACCESS";

    private Context context;

    public RavePluginPersistenceManager(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes the plugin's tokens and data.
     */
    public void clearPluginData(String key) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : prefs.getAll().keySet()) {
            if (name.startsWith(TOKEN_PREFIX + key + ".") || name.startsWith(DATA_PREFIX + key + ".")) {
                editor.remove(name);
            }
        }
        editor.commit();
    }

    /**
     * A null value removes the token.
     */
    public void cacheToken(String key, String tokenType, String value) {
        String name = TOKEN_PREFIX + key + "." + tokenType;
        if (value == null) {
            getPrefs().edit().remove(name).commit();
        } else {
            getPrefs().edit().putString(name, value).commit();
        }
    }

    public String getCachedToken(String key, String tokenType) {
        return getPrefs().getString(TOKEN_PREFIX + key + "." + tokenType, null);
    }

    public void savePluginData(String key, String name, boolean value) {
        getPrefs().edit().putBoolean(DATA_PREFIX + key + "." + name, value).commit();
    }

    public void savePluginData(String key, String name, long value) {
        getPrefs().edit().putLong(DATA_PREFIX + key + "." + name, value).commit();
    }

    public boolean containsPluginData(String key, String name) {
        return getPrefs().contains(DATA_PREFIX + key + "." + name);
    }

    public boolean getPluginDataBoolean(String key, String name, boolean defaultValue) {
        return getPrefs().getBoolean(DATA_PREFIX + key + "." + name, defaultValue);
    }

    public long getPluginDataLong(String key, String name, long defaultValue) {
        return getPrefs().getLong(DATA_PREFIX + key + "." + name, defaultValue);
    }

    /**
     * Takes over the token a plugin kept in the older storage, unless the plugin already has one.
     */
    public void migrateFromV2(String key, String v2Token) {
        if (v2Token != null && getCachedToken(key, V2_TOKEN_TYPE) == null) {
            cacheToken(key, V2_TOKEN_TYPE, v2Token);
        }
    }

    /**
     * A copy of every plugin's tokens, for restoreTokenGroupsFromBackup.
     */
    public Map getTokenGroupsBackup() {
        Map<String, String> backup = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(TOKEN_PREFIX)) {
                backup.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return backup;
    }

    /**
     * Puts back the tokens of a backup, replacing the plugins' current tokens.
     */
    public void restoreTokenGroupsFromBackup(Map backup) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : prefs.getAll().keySet()) {
            if (name.startsWith(TOKEN_PREFIX)) {
                editor.remove(name);
            }
        }
        if (backup != null) {
            for (Object entry : backup.entrySet()) {
                Map.Entry<?, ?> token = (Map.Entry<?, ?>) entry;
                editor.putString((String) token.getKey(), (String) token.getValue());
            }
        }
        editor.commit();
    }
}

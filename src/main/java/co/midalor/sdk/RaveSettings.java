/*
 * Holds the SDK's configuration in one static map of strings that every caller shares, with reads
 * and writes synchronized on the class. load walks a JSON object recursively and turns each leaf
 * into a single key: nested objects become dotted keys and arrays become comma joined strings,
 * each stored through set. The typed getters all read through get and parse the stored string, so
 * a missing key gives false, 0 or an empty list. load itself holds no lock across the walk, so a
 * reader on another thread may see some keys from a load and not yet others.
 */
package co.midalor.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's settings: string values by key, read as strings, booleans, integers or comma separated lists.
 */
public class RaveSettings {

    /**
     * Values are kept as their String.valueOf form, so true is stored as "true" and 5 as "5"; a
     * key that is absent reads as null.
     */
    private static final Map<String, String> settings = new HashMap<String, String>();

    /**
     * Key names; those in General carry no dotted prefix, while the other groups match what load
     * builds from nesting, e.g. {"RaveSettings":{"UI":{"HidesRaveElements":true}}} yields
     * "RaveSettings.UI.HidesRaveElements".
     */
    public static class General {
        public static final String ApplicationID = "RaveApplicationID";
        public static final String ServerURL = "RaveServerURL";
        public static final String SceneServerHost = "RaveSceneServerHost";
        public static final String ThirdPartySource = "RaveThirdPartySource";
        public static final String AutoCrossAppLogin = "RaveAutoCrossAppLogin";
        public static final String AutoGuestLogin = "RaveAutoGuestLogin";
        public static final String AllowForceDisconnect = "RaveAllowForceDisconnect";
        public static final String AutoSendGiftOnGrantedRequest = "RaveAutoSendGiftOnGrantedRequest";
        public static final String AutoSyncFriends = "RaveAutoSyncFriends";
        public static final String ContactsUpdateInterval = "RaveContactsUpdateInterval";
    }

    public static class UI {
        public static final String HidesRaveElements = "RaveSettings.UI.HidesRaveElements";
    }

    public static class Facebook {
        public static final String AlwaysUseLiveContacts = "RaveSettings.Facebook.AlwaysUseLiveContacts";
    }

    public static class DataMirror {
        public static final String Leaderboards = "RaveSettings.DataMirror.Leaderboards";
    }

    public static synchronized String get(String key) {
        return settings.get(key);
    }

    /**
     * A null value removes the key instead of storing the text "null", so the typed getters then
     * take their missing-key path.
     */
    public static synchronized void set(String key, Object value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, String.valueOf(value));
        }
    }

    /**
     * Takes the settings of a JSON object: nested objects give dotted keys, arrays comma separated
     * lists, and a JSON null removes the setting.
     */
    public static void load(JSONObject json) throws JSONException {
        load(null, json);
    }

    /**
     * A null prefix keeps top level keys undotted; {"a":{"b":1}} recurses with prefix "a" and
     * stores "a.b" = "1".
     */
    private static void load(String prefix, JSONObject json) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String name = prefix == null ? key : prefix + "." + key;
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                load(name, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                // ["x","y"] becomes "x,y", the form getAsList splits again; an empty array stores
                // "", which reads back as an empty list or 0.
                JSONArray array = (JSONArray) value;
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    list.append(i > 0 ? "," : "").append(array.getString(i));
                }
                set(name, list.toString());
            } else {
                set(name, value == JSONObject.NULL ? null : value);
            }
        }
    }

    /**
     * Only "true", in any case, gives true; null, "yes" or "1" give false.
     */
    public static boolean getAsBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    public static int getAsInteger(String key) {
        String value = get(key);
        // Surrounding spaces are trimmed, so " 42 " gives 42, and null or blank gives 0; any other
        // non-numeric text throws NumberFormatException.
        return value == null || value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim());
    }

    public static List<String> getAsList(String key) {
        List<String> list = new ArrayList<String>();
        String value = get(key);
        if (value != null) {
            // Items are trimmed and blank ones dropped, so "a, ,b," gives [a, b]; a missing key
            // gives an empty list, never null.
            for (String item : Arrays.asList(value.split(","))) {
                if (item.trim().length() > 0) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}

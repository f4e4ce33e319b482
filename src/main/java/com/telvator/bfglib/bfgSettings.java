package com.telvator.bfglib;

import com.telvator.bfglib.bfgutils.bfgLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The library's settings, read from JSON.
 */
public class bfgSettings {
    private static final String TAG = bfgSettings.class.getSimpleName();

    /**
     * Reads a JSON object into a table: nested objects become tables, arrays lists, and null
     * values are left out (a Hashtable holds no null). The entries are added to {@code into}, or
     * to a new table when it is null. Returns null when the text is not a JSON object.
     */
    public static Hashtable<String, Object> readFromJSON(String json, Hashtable<String, Object> into) {
        try {
            return toHashtable(new JSONObject(json), into != null ? into : new Hashtable<String, Object>());
        } catch (JSONException e) {
            bfgLog.e(TAG, "Not a JSON object: " + e.getMessage());
            return null;
        }
    }

    private static Hashtable<String, Object> toHashtable(JSONObject object, Hashtable<String, Object> table) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = toValue(object.get(key));
            if (value != null) {
                table.put(key, value);
            }
        }
        return table;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toHashtable((JSONObject) value, new Hashtable<String, Object>());
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

package co.midalor.sdk.internal.util;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class RaveHashMapUtil {

    private RaveHashMapUtil() {
    }

    /**
     * Reads custom metadata kept by the server as the text of a JSON object, {"key": "value", ...},
     * into a map; an empty or null text gives an empty map.
     */
    public static HashMap<String, String> rs_mapFromMetadataString(String metadata) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        if (metadata == null || metadata.trim().isEmpty()) {
            return map;
        }
        JSONObject object = new JSONObject(metadata);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }
}

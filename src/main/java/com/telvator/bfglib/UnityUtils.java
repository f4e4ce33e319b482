/*
 * Parses a JSON string into a string-keyed Hashtable by delegating to bfgSettings.
 */
package com.telvator.bfglib;

import java.util.Hashtable;

public class UnityUtils {
    public static Hashtable<String, Object> convertJsonToHashtable(String json) {
        return bfgSettings.readFromJSON(json, null);
    }
}

/*
 * Provides null-tolerant getters for org.json objects. Each checks that the object exists and has
 * the key, then calls the strict getter and turns any exception into a fixed default. Callers
 * therefore never handle JSONException, but must treat the defaults as "missing or unreadable".
 */
package com.telvivia.eask.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static String optString(JSONObject json, String key) {

        // A missing key, a null object and a value of the wrong type all yield "", so callers
        // cannot tell them apart.
        if (json != null && json.has(key)) {

            try {
                return json.getString(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    public static int optInt(JSONObject json, String key) {

        if (json != null && json.has(key)) {

            try {
                return json.getInt(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A stored -1 returns the same value, so -1 is ambiguous as a missing marker.
        return -1;
    }


    public static long optLong(JSONObject json, String key) {

        if (json != null && json.has(key)) {

            try {
                return json.getLong(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Same -1 default and ambiguity as optInt.
        return -1;
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {

        if (json != null && json.has(key)) {

            try {
                return json.getJSONObject(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Null when absent or not an object; callers must null-check.
        return null;
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {

        if (json != null && json.has(key)) {

            try {
                return json.getJSONArray(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Null when absent or not an array; callers must null-check.
        return null;
    }

    public static boolean optBoolean(JSONObject json, String key) {

        if (json != null && json.has(key)) {

            try {
                return json.getBoolean(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // False for missing or non-boolean values, the same as a stored false.
        return false;
    }
}

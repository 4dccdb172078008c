/*
 * Wraps org.json so the parsers get null instead of an exception for a null or malformed string or
 * a missing child object.
 */
package com.akamai.amp.parser.utils;

import com.akamai.amp.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the parsers; a missing or malformed object gives null.
 */
public class UtilsParser {

    private static final String TAG = "UtilsParser";

    public static JSONObject getObjectFromString(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            // The rejected input is logged in full, which for a long document can be a large line.
            LogManager.error(TAG, "Not a JSON object: " + json);
            return null;
        }
    }

    public static JSONObject getObj(String name, JSONObject parent) {
        // A null parent, a missing name or a value that is not an object all give null.
        return parent == null ? null : parent.optJSONObject(name);
    }
}

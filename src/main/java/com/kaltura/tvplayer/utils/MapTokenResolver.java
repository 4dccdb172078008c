/*
 * Replaces {{key}} tokens in text with values from a key-value map; set and removeAll edit the
 * map, but resolve only sees those edits after rebuild refills its parallel token and value
 * arrays.
 */
package com.kaltura.tvplayer.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapTokenResolver implements TokenResolver {

    private final Map<String, String> map = new HashMap<>();

    private String[] sources = new String[0];
    private String[] destinations = new String[0];

    /**
     * Null or empty keys are silently dropped.
     */
    protected void set(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            map.put(key, value);
        }
    }

    protected void removeAll(List<String> keys) {
        for (String key : keys) {
            map.remove(key);
        }
    }

    protected void rebuild() {
        sources = new String[map.size()];
        destinations = new String[map.size()];

        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // With key "id" and value "42", resolve turns "a/{{id}}" into "a/42".
            sources[i] = "{{" + entry.getKey() + "}}";
            destinations[i] = entry.getValue();
            i++;
        }
    }

    @Override
    public String resolve(String text) {
        // Before any rebuild, or with an empty map, the text comes back unchanged.
        if (text != null && sources.length != 0 && destinations.length != 0) {
            return TextUtils.replace(text, sources, destinations).toString();
        } else {
            return text;
        }
    }
}

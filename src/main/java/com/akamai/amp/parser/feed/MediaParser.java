/*
 * Turns a media JSON object into a Media with its sources, DRM keys, metadata and basic fields,
 * falling back to defaults for fields that are absent.
 */
package com.akamai.amp.parser.feed;

import com.akamai.amp.media.elements.DRMKey;
import com.akamai.amp.media.elements.Media;
import com.akamai.amp.media.elements.Source;
import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Media from its JSON: {"title", "poster", "duration", "metadata": {...},
 * "source": [{"src", "type"}], "drm": [{"key", "scheme"}]}.
 */
public class MediaParser {

    public static Media buildMedia(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Sources stay null when there is no source array, while an empty array gives an empty
        // list; entries that are not objects are skipped.
        List<Source> sources = null;
        JSONArray sourceArray = json.optJSONArray("source");
        if (sourceArray != null) {
            sources = new ArrayList<Source>();
            for (int i = 0; i < sourceArray.length(); i++) {
                JSONObject source = sourceArray.optJSONObject(i);
                if (source != null) {
                    // A source without src gets a null URL, and a missing type becomes the empty
                    // string.
                    sources.add(new Source(source.optString("src", null), source.optString("type", "")));
                }
            }
        }
        // Unlike the sources, the DRM list is never null.
        List<DRMKey> drmKeys = new ArrayList<DRMKey>();
        JSONArray drmArray = json.optJSONArray("drm");
        if (drmArray != null) {
            for (int i = 0; i < drmArray.length(); i++) {
                JSONObject drm = drmArray.optJSONObject(i);
                if (drm != null) {
                    try {
                        // A missing scheme defaults to WIDEVINE, and upper-casing in the US locale
                        // lets "widevine" match; an unknown name makes valueOf throw, and the
                        // catch drops that key.
                        drmKeys.add(new DRMKey(drm.optString("key", null), DrmScheme.valueOf(drm.optString("scheme", "WIDEVINE").toUpperCase(Locale.US))));
                    } catch (IllegalArgumentException e) {
                        // unknown scheme: skip this key
                    }
                }
            }
        }
        JSONObject metadata = json.optJSONObject("metadata");
        // Duration falls back to -1 when absent, and the metadata object is passed on as its JSON
        // text.
        return new Media(json.optString("title", null), json.optString("poster", null), json.optInt("duration", -1),
                metadata != null ? metadata.toString() : null, sources, drmKeys);
    }
}

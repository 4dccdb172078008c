/*
 * Builds one audio rendition entry from a parsed attribute map. The constructor reads the
 * group-id, name, language, uri, default and autoselect keys once, and read-only getters expose
 * the results.
 */
package com.akamai.amp.media.hls;

import com.akamai.amp.utils.Utils;

import java.util.Map;

public class AudioGroupInfo {
    private String mId;
    private String mName;
    private String mLanguage;
    private boolean mDefault;
    private String mUri;
    private boolean mAutoselect;

    /**
     * A key missing from meta leaves its field null or false. Present values are cast to String,
     * so a value of another type throws ClassCastException. Only the exact value YES sets default
     * or autoselect to true, so yes and NO both give false.
     */
    public AudioGroupInfo(String baseURL, Map<String, Object> meta) {
        if(meta.containsKey("group-id")) {
            mId = (String)meta.get("group-id");
        }
        if(meta.containsKey("name")) {
            mName = (String)meta.get("name");
        }
        if(meta.containsKey("language")) {
            mLanguage = (String)meta.get("language");
        }

        if(meta.containsKey("uri")) {
            // The uri value and baseURL are passed to Utils.makeAbsoluteUrl. A null uri value
            // leaves mUri null.
            String uriTemp = (String) meta.get("uri");
            if(uriTemp != null) {
                mUri = Utils.makeAbsoluteUrl(baseURL, uriTemp);
            }
        }
        if(meta.containsKey("default")) {
            if(meta.get("default").equals("YES")) {
                mDefault = true;
            } else {
                mDefault = false;
            }
        }
        if(meta.containsKey("autoselect")) {
            if(meta.get("autoselect").equals("YES")) {
                mAutoselect = true;
            } else {
                mAutoselect = false;
            }
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public boolean isDefault() {
        return mDefault;
    }

    public String getUri() {
        return mUri;
    }

    public boolean getAutoselect(){
        return mAutoselect;
    }
}

package com.akamai.amp.config;

import android.content.Context;

import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The "media" and "app" objects that expressions in a loaded configuration can name, such as
 * media.title or app.name.
 */
public class JSEvaluator {

    private final Map<String, String> mValues = new HashMap<String, String>();

    public void createMediaJS(MediaResource media) {
        mValues.put("media.title", media.getTitle());
        mValues.put("media.url", media.getUrl());
        mValues.put("media.poster", media.getPoster());
        mValues.put("media.duration", String.valueOf(media.getDuration()));
    }

    public void createAppJS(Context context) {
        mValues.put("app.name", Utils.getApplicationName(context));
        mValues.put("app.version", Utils.getApplicationVersion(context));
        mValues.put("app.package", context.getPackageName());
    }

    /** The value of a name such as "media.title", or null. */
    public String evaluate(String name) {
        return mValues.get(name);
    }
}

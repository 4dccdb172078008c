package com.akamai.amp.config;

import android.os.Handler;
import android.os.Looper;

import com.akamai.amp.config.data.IMAData;
import com.akamai.amp.media.hls.httpdownloaders.StringHttpDownloader;
import com.akamai.amp.parser.feed.MediaParser;
import com.akamai.amp.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a configuration, from a URL or from JSON, into Config and then tells its listener, on the
 * main thread, that loading is over. The JSON holds "media" (see MediaParser), "feed"
 * ({"url", "data"}) and "ima" (see IMAData).
 */
public class AMPConfigLoader {

    private static final String TAG = "AMPConfigLoader";

    public interface ConfigLoaderListener {
        void configLoaded();
    }

    private final ConfigLoaderListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public AMPConfigLoader(ConfigLoaderListener listener) {
        mListener = listener;
    }

    public void loadConfig(final String config, boolean isRemote) {
        if (!isRemote) {
            apply(config);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = new StringHttpDownloader().loadFile(config, null, false);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        apply(json);
                    }
                });
            }
        }, TAG).start();
    }

    /** A configuration that can't be had or read is logged and leaves Config unloaded. */
    private void apply(String json) {
        if (json == null) {
            LogManager.error(TAG, "Configuration not loaded");
        } else {
            try {
                assign(new JSONObject(json));
            } catch (JSONException e) {
                LogManager.error(TAG, "Configuration is not valid JSON", e);
            }
        }
        mListener.configLoaded();
    }

    static void assign(JSONObject json) {
        Config config = Config.getConfig();
        if (json.has("media")) {
            config.media = MediaParser.buildMedia(json.optJSONObject("media"));
        }
        JSONObject feed = json.optJSONObject("feed");
        if (feed != null) {
            config.feedURL = feed.optString("url", null);
            config.feedData = feed.optString("data", null);
        }
        JSONObject ima = json.optJSONObject("ima");
        if (ima != null) {
            config.imaData = new IMAData(ima);
        }
        config.configLoaded = true;
    }
}

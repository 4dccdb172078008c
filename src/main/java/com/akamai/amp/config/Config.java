package com.akamai.amp.config;

import com.akamai.amp.config.data.IMAData;
import com.akamai.amp.media.elements.Media;

/**
 * The process-wide player configuration: where it comes from (a remote URL or local JSON) and,
 * once loaded, the media, feed and IMA settings it holds.
 */
public class Config {

    private static Config sConfig;

    public String configURL;
    public boolean isLocalJson;
    public String configJsonData;
    public boolean isRemoteConfig;
    public boolean configLoaded;
    public Media media;
    public String feedURL;
    public String feedData;
    public IMAData imaData;
    public JSEvaluator jsEvaluator = new JSEvaluator();

    public static synchronized Config getConfig() {
        if (sConfig == null) {
            sConfig = new Config();
        }
        return sConfig;
    }

    public void clearConfig() {
        configURL = null;
        isLocalJson = false;
        configJsonData = null;
        isRemoteConfig = false;
        configLoaded = false;
        media = null;
        feedURL = null;
        feedData = null;
        imaData = null;
        jsEvaluator = new JSEvaluator();
    }
}

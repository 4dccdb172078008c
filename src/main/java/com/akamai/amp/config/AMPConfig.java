package com.akamai.amp.config;

import com.akamai.amp.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configuration the app holds as JSON (the format AMPConfigLoader reads), put in force by
 * assignConfigToPlayer.
 */
public class AMPConfig {

    private final String mJson;

    public AMPConfig(String json) {
        mJson = json;
    }

    public void assignConfigToPlayer() {
        try {
            AMPConfigLoader.assign(new JSONObject(mJson));
        } catch (JSONException e) {
            LogManager.error("AMPConfig", "Configuration is not valid JSON", e);
        }
    }
}

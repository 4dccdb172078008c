package com.akamai.amp.utils;

import android.util.Log;

/**
 * The library's log switch: lines go to logcat only while logging is enabled, errors always.
 */
public class LogManager {

    public interface Logs {
        void log(String tag, String message);
    }

    private static boolean sLogEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void log(String tag, String message) {
        if (sLogEnabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}

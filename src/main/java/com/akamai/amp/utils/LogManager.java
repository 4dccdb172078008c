/*
 * Routes library log lines to logcat and to a bounded in-memory buffer that Utils reads for the
 * debug report; debug lines depend on the static switch, errors never do.
 */
package com.akamai.amp.utils;

import android.util.Log;

/**
 * The library's log switch: lines go to logcat only while logging is enabled, errors always.
 * The latest lines are also kept for the player's debug report.
 */
public class LogManager {

    public interface Logs {
        void log(String message);
    }

    /**
     * Past 64K characters the oldest characters are dropped, so the first kept line may be cut
     * midway.
     */
    private static final int MAX_KEPT_CHARS = 64 * 1024;
    private static final StringBuilder sLines = new StringBuilder();
    private static boolean sLogEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void log(String tag, String message) {
        if (sLogEnabled) {
            Log.d(tag, message);
            keep(tag, message);
        }
    }

    public static void error(String tag, String message) {
        // String.valueOf turns a null message into the text null before it reaches logcat.
        Log.e(tag, String.valueOf(message));
        keep(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
        // Only the throwable's toString is kept, not its stack trace.
        keep(tag, message + ": " + throwable);
    }

    private static void keep(String tag, String message) {
        // Logging can come from any thread, so appends, reads and clears all lock the same buffer.
        synchronized (sLines) {
            sLines.append(tag).append(": ").append(message).append('\n');
            if (sLines.length() > MAX_KEPT_CHARS) {
                sLines.delete(0, sLines.length() - MAX_KEPT_CHARS);
            }
        }
    }

    static String lines() {
        synchronized (sLines) {
            return sLines.toString();
        }
    }

    static void clearLines() {
        synchronized (sLines) {
            sLines.setLength(0);
        }
    }
}

package com.akamai.amp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Small helpers shared by the player: URLs, hosts, user agent and platform levels.
 */
public class Utils {

    public static boolean isHTTPS(String url) {
        return url != null && url.toLowerCase().startsWith("https://");
    }

    /** Resolves a playlist entry against the URL of its playlist. */
    public static String makeAbsoluteUrl(String baseURL, String url) {
        try {
            return new URL(new URL(baseURL), url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /** A host name with an underscore, which the platform resolver refuses. */
    public static boolean isNonStandardHost(String host) {
        return host != null && host.indexOf('_') >= 0;
    }

    /** The same URL with its host replaced by the host's address. */
    public static URL setIPasHost(URL url) throws UnknownHostException, MalformedURLException {
        String address = InetAddress.getByName(url.getHost()).getHostAddress();
        return new URL(url.getProtocol(), address, url.getPort(), url.getFile());
    }

    public static String getDefaultUserAgent() {
        return "AMP Android SDK (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static boolean isAndroid30_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAndroid31_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isAndroid40_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isAndroid41_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAndroid6_orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isFireTV(Context context) {
        return context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + "), Android " + Build.VERSION.RELEASE
                + " API " + Build.VERSION.SDK_INT;
    }

    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Lines logged so far, for the debug report. */
    public static String getLogLines() {
        return LogManager.lines();
    }

    public static void resetLog() {
        LogManager.clearLines();
    }

    /** Whether two dates fall in the same second; two nulls are equal. */
    public static boolean equalDatesSecondLevel(Date first, Date second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.getTime() / 1000 == second.getTime() / 1000;
    }

    public static void tryRemoveFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static final String LIBRARY_VERSION = "9.3.0";

    /** Logs a module built for another version of the library than the one running. */
    public static void checkModuleVersion(String module, String moduleVersion) {
        if (!LIBRARY_VERSION.equals(moduleVersion)) {
            LogManager.error(module, "Module version " + moduleVersion + " does not match the library version "
                    + LIBRARY_VERSION);
        }
    }

    /** The object itself; a null one is refused at once. */
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException("A required value is null");
        }
        return object;
    }

    /** The current music volume of the device, in percent of its maximum. */
    public static int getDeviceVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max == 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }
}

package com.akamai.amp.utils;

import android.os.Build;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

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
}

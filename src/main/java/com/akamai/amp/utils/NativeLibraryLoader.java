package com.akamai.amp.utils;

/**
 * Loads a native library of the player; a library that is not there is logged, and its native
 * methods fail when called.
 */
public class NativeLibraryLoader {

    public static boolean load(String library, String tag) {
        try {
            System.loadLibrary(library);
            return true;
        } catch (UnsatisfiedLinkError e) {
            LogManager.error(tag, "Native library " + library + " is not available: " + e.getMessage());
            return false;
        }
    }
}

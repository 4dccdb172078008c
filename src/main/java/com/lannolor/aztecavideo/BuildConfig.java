package com.lannolor.aztecavideo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lannolor.aztecavideo";
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_NAME = "AztecaVideo";
  public static final String LIBRARY_VERSION = "null";
}

package com.cyvirix.deportes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  
  public static final String APPLICATION_ID = "com.cyvirix.deportes";
  
  public static final String BUILD_TYPE = "release";
  
  public static final int VERSION_CODE = 395;
  
  public static final String VERSION_NAME = "11.0.5";
}

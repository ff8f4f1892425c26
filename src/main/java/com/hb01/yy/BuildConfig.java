package com.hb01.yy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sanguosp.twgp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 23050900;
  public static final String VERSION_NAME = "1.2.8";
}

package com.SolleLor.DrawFloorPlan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.SolleLor.DrawFloorPlan";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1024;
  public static final String VERSION_NAME = "1000.25";
}

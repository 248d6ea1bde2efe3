package co.brivalix.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.brivalix.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlevr_1_3_native";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "v1.32-googlevr_1.3";
}

package melvetor.mobile.scanapp.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "melvetor.mobile.scanapp.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standard";
  public static final int VERSION_CODE = 167;
  public static final String VERSION_NAME = "5.6.0";
  public static final boolean LocalWsBuild = false;
  public static final boolean UseProduction = true;
  public static final boolean DevBuild = false;
}

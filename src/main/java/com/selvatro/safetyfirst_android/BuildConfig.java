package com.selvatro.safetyfirst_android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.selvatro.safetyfirst_android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "3.10.3";
  // Fields from build type: release
  public static final String IMAGE_URL = "https://images.example";
  public static final String REFRESH_SECRET_KEY = "REFRESH_SECRET_KEY_PLACEHOLDER";
  public static final String SERVER_URL = "https://api.example/api/mobile/v2";
  public static final String SIGN_IN_SECRET_KEY = "SIGN_IN_SECRET_KEY_PLACEHOLDER";
  public static final String WEATHER_URL = "http://api.openweathermap.org/data/2.5";
}

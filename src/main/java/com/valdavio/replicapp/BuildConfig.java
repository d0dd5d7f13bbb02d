package com.valdavio.replicapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valdavio.replicapp.wradiopanama";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wradiopanama";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "2.0.12";
  public static final String TESTBUILD = "wradiopanama";
  public static final boolean apptentiveActive = false;
}

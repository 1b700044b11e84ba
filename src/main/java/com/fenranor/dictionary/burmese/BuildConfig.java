package com.fenranor.dictionary.burmese;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenranor.dictionary.burmese";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 240;
  public static final String VERSION_NAME = "4.1";
  public static final String ACCOUNT_TYPE = "com.fenranor.dictionary.burmese.account";
  public static final String AUTHORITY = "com.fenranor.dictionary.burmese.provider";
}

package com.xx.reader;

public final class BuildConfig {
  public static final Integer versionCode = 129;
}

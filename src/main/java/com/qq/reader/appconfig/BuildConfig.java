package com.qq.reader.appconfig;

public final class BuildConfig {
}

package com.qq.reader.apm;

public final class BuildConfig {
}

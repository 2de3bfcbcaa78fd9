package com.qq.reader.api;

public final class BuildConfig {
}

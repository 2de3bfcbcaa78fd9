package com.qq.reader.ad;

public final class BuildConfig {
}

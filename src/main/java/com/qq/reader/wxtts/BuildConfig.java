package com.qq.reader.wxtts;

public final class BuildConfig {
}

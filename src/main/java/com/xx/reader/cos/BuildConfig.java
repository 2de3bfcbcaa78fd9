package com.xx.reader.cos;

public final class BuildConfig {
}

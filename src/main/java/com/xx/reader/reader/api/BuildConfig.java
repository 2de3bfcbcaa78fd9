package com.xx.reader.reader.api;

public final class BuildConfig {
}

package com.xx.reader.read;

public final class BuildConfig {
}

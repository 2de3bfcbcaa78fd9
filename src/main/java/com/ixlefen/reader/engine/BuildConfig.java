package com.ixlefen.reader.engine;

public final class BuildConfig {
}

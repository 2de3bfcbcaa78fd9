package com.ixlefen.pagebenchmark;

public final class BuildConfig {
}

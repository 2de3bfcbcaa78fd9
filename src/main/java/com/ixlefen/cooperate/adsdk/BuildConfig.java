package com.ixlefen.cooperate.adsdk;

public final class BuildConfig {
}

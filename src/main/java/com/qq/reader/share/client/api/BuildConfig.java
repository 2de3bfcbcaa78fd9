package com.qq.reader.share.client.api;

public final class BuildConfig {
}

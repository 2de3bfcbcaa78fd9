package com.qq.reader.share.client.impl;

public final class BuildConfig {
}

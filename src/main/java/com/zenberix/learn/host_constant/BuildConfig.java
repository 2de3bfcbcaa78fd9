package com.zenberix.learn.host_constant;

public final class BuildConfig {
}

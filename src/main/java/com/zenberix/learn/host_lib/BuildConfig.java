package com.zenberix.learn.host_lib;

public final class BuildConfig {
}

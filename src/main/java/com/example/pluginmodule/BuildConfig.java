package com.example.pluginmodule;

public final class BuildConfig {
}

package com.qq.reader.component.downloadlib4game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}

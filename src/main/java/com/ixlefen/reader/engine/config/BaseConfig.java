/*
 * Shared engine setup that runs when any config is built: it stores the application context in the
 * reader runtime, then initialises the EPUB library and the image manager with the given context.
 */
package com.ixlefen.reader.engine.config;

import android.content.Context;

import com.ixlefen.reader.engine.sdk.ReaderRunTime;

import format.epub.common.utils.ZLAndroidLibrary;
import format.epub.image.ZLAndroidImageManager;

/**
 * 系统基础配置
 */
public class BaseConfig {
    public BaseConfig(final Context ctx) {
        final Context applicationContext = ctx.getApplicationContext();
        ReaderRunTime.getInstance().setAppContext(applicationContext);

        ZLAndroidLibrary.getInstance().init(ctx);
        ZLAndroidImageManager.init(ctx);
    }
}

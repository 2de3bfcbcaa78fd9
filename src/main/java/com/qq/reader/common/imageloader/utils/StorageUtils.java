package com.qq.reader.common.imageloader.utils;

import android.content.Context;

import java.io.File;

/**
 * Cache directories of the image loader.
 */
public class StorageUtils {

    /** The named directory under the app's cache directory, created when missing. */
    public static File getCacheDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name == null ? "" : name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

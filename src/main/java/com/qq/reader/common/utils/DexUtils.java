/*
 * Adds one directory to a class loader's native library search path by reflection. It reads
 * BaseDexClassLoader's pathList field from the loader and calls that object's addNativePath with
 * the directory, after which System.loadLibrary on that loader also looks there.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Adds a directory of downloaded native libraries to a class loader's search path, so that
 * System.loadLibrary finds them.
 */
public class DexUtils {

    public static boolean injectLibraryDir(Context context, ClassLoader loader, String dir) {
        // A null loader or directory, or a path that is not an existing directory, gives false
        // before any reflection is tried.
        if (loader == null || dir == null || !new File(dir).isDirectory()) {
            return false;
        }
        try {
            Field f = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
            f.setAccessible(true);
            Object pathList = f.get(loader);
            Method add = pathList.getClass().getDeclaredMethod("addNativePath", java.util.Collection.class);
            add.setAccessible(true);
            add.invoke(pathList, Collections.singletonList(dir));
            return true;
        } catch (Throwable t) {
            Log.e("DexUtils", "inject " + dir, t);
            return false;
        }
    }
}

/*
 * Finds the current process name and caches it in a static field. It tries
 * Application.getProcessName first, then a reflective call on ActivityThread, then a fallback that
 * returns null. The first non-empty answer is stored and returned, and later calls return the
 * cached value without looking again.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;

import java.lang.reflect.Method;

public class AdProcessUtil {

    /**
     * This static cache is unsynchronized, so concurrent first calls may each run the lookups and
     * store the result.
     */
    private static String currentProcessName = null;

    @Nullable
    public static String getCurrentProcessName(@NonNull Context context) {
        if (!TextUtils.isEmpty(currentProcessName)) {
            Log.d("YWProcessUtil", "YWProcessUtil.getCurrentProcessName():currentProcessName0=" + currentProcessName);
            return currentProcessName;
        }
        String name = getProcessNameFromApplication();
        if (!TextUtils.isEmpty(name)) {
            currentProcessName = name;
            Log.d("YWProcessUtil", "YWProcessUtil.getCurrentProcessName():currentProcessName1=" + currentProcessName);
            return currentProcessName;
        }
        name = getProcessNameFromActivityThread();
        if (!TextUtils.isEmpty(name)) {
            currentProcessName = name;
            Log.d("YWProcessUtil", "YWProcessUtil.getCurrentProcessName():currentProcessName2=" + currentProcessName);
            return currentProcessName;
        }
        // If every source fails, the cache holds null. The empty check at the top then makes the
        // next call run all lookups again.
        currentProcessName = getProcessNameFallback(context);
        Log.d("YWProcessUtil", "YWProcessUtil.getCurrentProcessName():currentProcessName3=" + currentProcessName);
        return currentProcessName;
    }

    private static String getProcessNameFromActivityThread() {
        String name = null;
        try {
            // Loads the class without initializing it. currentProcessName is static, which is why
            // it is invoked below with a null receiver.
            Class<?> cls = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = cls.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object o = ReflectMonitor.invoke(method, null);
            if (o instanceof String) {
                name = (String) o;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return name;
    }

    private static String getProcessNameFromApplication() {
        try {
            // Application.getProcessName exists only from API 28 (P). Older devices get null here
            // and fall through to the reflective lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getProcessNameFallback(@NonNull Context context) {
        return null;
    }

}

/*
 * Finds the name of the running process and caches it in a static field, trying three sources in
 * order: Application.getProcessName on API 28 and above, a reflective call to
 * ActivityThread.currentProcessName, and a scan of running processes for this pid. Each later
 * source is tried only while the earlier ones gave null or empty, and each result is logged. A
 * non-empty name is reused by later calls, while null or empty leaves the next call to run the
 * chain again.
 */
package com.ixlefen.baseutil;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;

import java.lang.reflect.Method;
import java.util.List;

public class YWProcessUtil {
    /**
     * Shared by all calls; it stays null or empty until some lookup yields a name.
     */
    private static String currentProcessName;

    @Nullable
    public static String getCurrentProcessName(@NonNull Context context) {
        if (!TextUtils.isEmpty(currentProcessName)) {
            Log.d("YWProcessUtil", "YWProcessUtil.getCurrentProcessName():currentProcessName0="+currentProcessName);
            return currentProcessName;
        }

        currentProcessName = getProcessNameByApplication();
        if (!TextUtils.isEmpty(currentProcessName)) {
            Log.d("YWProcessUtil", "YWProcessUtil.getCurrentProcessName():currentProcessName1="+currentProcessName);
            return currentProcessName;
        }

        // Reached only when the Application lookup gave null or empty, for example below API 28.
        currentProcessName = getProcessNameByReflection();
        if (!TextUtils.isEmpty(currentProcessName)) {
            Log.d("YWProcessUtil", "YWProcessUtil.getCurrentProcessName():currentProcessName2="+currentProcessName);
            return currentProcessName;
        }

        // This is the last resort: its result is cached and returned even when null.
        currentProcessName = getProcessNameByActivityManager(context);
        Log.d("YWProcessUtil", "YWProcessUtil.getCurrentProcessName():currentProcessName3="+currentProcessName);
        return currentProcessName;
    }

    private static String getProcessNameByActivityManager(@NonNull Context context) {
        if (context == null) return null;

        final int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            final List<ActivityManager.RunningAppProcessInfo> processInfoList = InstalledAppListMonitor.getRunningAppProcesses(manager);
            if (processInfoList != null) {
                // Returns the name of the entry whose pid equals this process's pid; a null list
                // or no match gives null.
                for (ActivityManager.RunningAppProcessInfo processInfo: processInfoList) {
                    if (processInfo.pid == pid)
                    {
                        return processInfo.processName;
                    }
                }
            }
        }
        return null;
    }

    private static String getProcessNameByReflection() {
        String currentProcessName = null;
        try {
            // Passing false loads ActivityThread without running its static initializer.
            @SuppressLint("PrivateApi") Class<?> activityThreadCls = Class.forName("android.app.ActivityThread",
                    false,
                    Application.class.getClassLoader());
            Method declaredMethod = activityThreadCls.getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            // The method is static, so the receiver is null; any failure is caught below and
            // leaves the result null.
            Object invoke = ReflectMonitor.invoke(declaredMethod, null);
            if (invoke instanceof String) {
                currentProcessName = (String) invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return currentProcessName;
    }

    private static String getProcessNameByApplication() {
        try {
            // Application.getProcessName exists only from API 28, so older devices get null here.
            if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Swaps the IActivityManager held in ActivityManager's static singleton holder for a dynamic
 * proxy, so each call the process makes to the activity manager passes through one handler. Calls
 * are forwarded to the real service fetched through getService. On other methods, a failure is
 * logged, its method name is stored in failedMethodName, and the error is rethrown.
 * hookActivityManager must run before the calls it is meant to see.
 */
package com.qq.reader.fixer;

import android.content.Context;

import com.qq.reader.component.logger.Logger;
import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookUtils {
    /**
     * Name of the most recent proxied method that threw, other than reportSizeConfigurations; null
     * until such a failure happens.
     */
    public static String failedMethodName;

    // Replaces the IActivityManager singleton instance with a proxy that logs failing calls
    // and swallows failures of reportSizeConfigurations.
    public static void hookActivityManager(final Context context) throws Exception {
        Field declaredField = Class.forName("android.app.ActivityManager").getDeclaredField("IActivityManagerSingleton");
        if (declaredField == null) {
            return;
        }
        declaredField.setAccessible(true);
        // The holder is a static field, hence get(null); a null holder or a null service leaves
        // everything unchanged.
        final Object singleton = declaredField.get(null);
        if (singleton == null) {
            return;
        }
        Field instanceField = Class.forName("android.util.Singleton").getDeclaredField("mInstance");
        if (instanceField == null) {
            return;
        }
        instanceField.setAccessible(true);
        Class<?> activityManagerInterface = Class.forName("android.app.IActivityManager");
        Method declaredMethod = Class.forName("android.app.ActivityManager").getDeclaredMethod("getService");
        if (declaredMethod == null) {
            return;
        }
        // The real service is obtained before the swap, so the proxy forwards to it and not to
        // itself.
        Object activityManager = ReflectMonitor.invoke(declaredMethod, null);
        if (activityManager == null) {
            return;
        }
        instanceField.set(singleton, Proxy.newProxyInstance(context.getClassLoader(), new Class[]{activityManagerInterface}, new InvocationHandler() {
            @Override // java.lang.reflect.InvocationHandler
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String name = method.getName();
                if ("reportSizeConfigurations".equals(name)) {
                    try {
                        return ReflectMonitor.invoke(method, activityManager, args);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                try {
                    return ReflectMonitor.invoke(method, activityManager, args);
                } catch (Throwable e) {
                    HookUtils.failedMethodName = name;
                    Logger.e("HookUtils", "methodName=" + name + ",e=" + e.getMessage());
                    throw e;
                }
            }
        }));
    }
}

/*
 * Forwards a memory trim level to the Android framework's WindowManagerGlobal by reflection, first
 * fetching its singleton through getInstance and then calling trimMemory(int) on it.
 */
package com.qq.reader.module.danmaku.helper;

import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;

import java.lang.reflect.Method;

public class GpuTrimMemoryHelper {

    public static void trimWindowManagerMemory(int level) {
        // Any Exception from the lookup or the invocation is caught and printed, so callers get no
        // exception and the trim is skipped.
        try {
            // 获取WindowManagerGlobal类
            final Class<?> wmgClass = Class.forName("android.view.WindowManagerGlobal");

            // 获取WindowManagerGlobal的单例方法
            final Method getInstanceMethod = wmgClass.getDeclaredMethod("getInstance");
            // getInstance is static, so the receiver passed is null.
            final Object windowManagerGlobal = ReflectMonitor.invoke(getInstanceMethod, null);

            // 获取trimMemory方法（带int参数）
            final Method trimMemoryMethod = wmgClass.getDeclaredMethod("trimMemory", int.class);
            ReflectMonitor.invoke(trimMemoryMethod, windowManagerGlobal, level);

        } catch (Exception e) {
            // 反射失败时仅打印异常
            e.printStackTrace();
            e.getMessage();
        }
    }
}

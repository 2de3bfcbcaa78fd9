package com.tencent.qmethod.pandoraex.utils;

import android.app.ActivityManager;

import com.tencent.qmethod.pandoraex.api.PandoraEx;

public class ProcessUtils {

    /**
     * 判断是否是主进程并且处于前台
     *
     * @param processInfo 进程信息
     * @return 是否是处于前台的主进程
     */
    private static boolean isMainProcAndForeground(ActivityManager.RunningAppProcessInfo processInfo) {
        // Importance must be exactly IMPORTANCE_FOREGROUND. The process name must equal the
        // package name exactly.
        return processInfo != null
                && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && processInfo.processName.equals(PandoraEx.getPackageName());
    }
}

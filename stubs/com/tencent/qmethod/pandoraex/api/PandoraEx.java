// Stand-in for the privacy monitor's core (com.tencent.qmethod pandoraex, no registry serves it): its entry point: the host's context and
// package; the host gives no executor, so work runs on the core's default handler.
package com.tencent.qmethod.pandoraex.api;

import android.app.ActivityThread;
import android.content.Context;

public class PandoraEx {
    private static volatile IThreadExecutor sThreadExecutor;

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }

    public static String getPackageName() {
        Context context = getApplicationContext();
        return context == null ? "" : context.getPackageName();
    }

    public static IThreadExecutor getThreadExecutor() {
        return sThreadExecutor;
    }
}

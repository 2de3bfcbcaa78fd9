/*
 * Fills the monitored page set and forwards every activity lifecycle event of the application to
 * the PageCrashWithLifecycle singleton, which decides for each activity whether to track it.
 */
package com.qq.reader.common.report;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PageCrashReport {
    public static void registerPageCrash(Application application) {
        // Must run before any callback fires; with an empty set every activity is ignored.
        PageCrashConfig.initMonitoredPages();
        // Fetched once and captured by every callback below.
        PageCrashWithLifecycle lifecycle = PageCrashWithLifecycle.getInstance();
        // Each call adds another callback object, so calling this twice would forward every event
        // twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                lifecycle.onCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                lifecycle.onStarted(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                lifecycle.onResumed(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                lifecycle.onPaused(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                lifecycle.onStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                lifecycle.onSaveInstanceState(activity, outState);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                lifecycle.onDestroyed(activity);
            }
        });

    }

}

/*
 * Tracks whether any activity is visible by counting started minus stopped activities through
 * lifecycle callbacks. Listeners are notified only on the transitions into and out of that state.
 * The singleton is created lazily with double-checked locking, and init registers the callbacks
 * with the application.
 */
package com.qq.reader.apm.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qq.reader.apm.log.YAPMLog;

import java.util.HashSet;
import java.util.Set;

public class AppLifecycleMonitor {

    private static volatile AppLifecycleMonitor instance;

    /**
     * Makes a repeated init call only log, without registering the callbacks again.
     */
    private volatile boolean initialized = false;

    /**
     * Started minus stopped activities; above zero means foreground.
     */
    private int activityCount;
    private final APMActivityLifecycleCallback lifecycleCallback;
    private final Set<IAppForeground> foregroundListeners;

    private AppLifecycleMonitor() {
        foregroundListeners = new HashSet<IAppForeground>();
        activityCount = 0;
        lifecycleCallback = new APMActivityLifecycleCallback();
    }

    public static AppLifecycleMonitor getInstance() {
        if (instance == null) {
            synchronized (AppLifecycleMonitor.class) {
                if (instance == null) {
                    instance = new AppLifecycleMonitor();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        if (initialized) {
            YAPMLog.d("YAPM.AppLifecycleMonitor","has inited!");
            return;
        }
        application.registerActivityLifecycleCallbacks(lifecycleCallback);
        initialized = true;
    }

    public boolean isForeground() {
        return activityCount > 0;
    }

    private void notifyEnterForeground() {
        // Fires only on the step from 0 to 1: starting A fires true, and then starting B (count 2)
        // fires nothing. Stopping A and then B fires false only when the count reaches 0.
        if (activityCount == 1) {
            synchronized (foregroundListeners) {
                for (IAppForeground listener : foregroundListeners) {
                    listener.onForegroundChanged(true);
                }
            }
        }
    }

    private void notifyEnterBackground() {
        // Only the step down to 0 counts as entering the background.
        if (activityCount == 0) {
            synchronized (foregroundListeners) {
                for (IAppForeground listener : foregroundListeners) {
                    listener.onForegroundChanged(false);
                }
            }
        }
    }

    private final class APMActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counting at start rather than resume lets a paused but still visible activity keep
            // the app in the foreground.
            activityCount++;
            notifyEnterForeground();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            notifyEnterBackground();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

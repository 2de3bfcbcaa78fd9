/*
 * Tracks the most recently resumed activity by listening to the application's activity callbacks.
 * register hooks the single shared instance into the application. onActivityResumed stores the
 * activity, and onActivityDestroyed clears it only when the stored activity is the one being
 * destroyed; the other callbacks do nothing.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

public class ActLifecycle implements Application.ActivityLifecycleCallbacks {

    private AtomicReference<Activity> activityRef = new AtomicReference<>(null);
    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class initialization makes that creation thread-safe.
     */
    private static final class DKLifecycleHolder {
        private static final ActLifecycle instance = new ActLifecycle();
    }

    public static ActLifecycle getInstance() {
        return DKLifecycleHolder.instance;
    }

    private ActLifecycle() {
    }

    public void register() {
        try {
            // Needs AdApplication to hold the application. Any exception, including one from a
            // null application, is printed and swallowed, so the callbacks stay unregistered.
            AdApplication.getApplication().registerActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Activity actualActivity = activityRef.get();
        if (actualActivity == null || actualActivity != activity) {
            activityRef.set(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Activity actualActivity = activityRef.get();
        // Compares by identity, so destroying any other activity leaves the stored reference in
        // place.
        if (actualActivity == activity) {
            activityRef.set(null);
        }
    }
}

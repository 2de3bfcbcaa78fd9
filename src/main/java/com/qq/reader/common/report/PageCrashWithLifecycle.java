/*
 * Binds each monitored activity to its own HandlePageCrash. onCreated builds a tracker and starts
 * monitoring, onStarted and onStopped turn capture on and off, and onDestroyed releases the
 * tracker and drops its entry. Resume, pause and save-state events do nothing. Activities are
 * looked up by instance, and an event for a monitored activity with no entry is only logged.
 */
package com.qq.reader.common.report;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.component.logger.Logger;

import java.util.Set;
import java.util.WeakHashMap;

public class PageCrashWithLifecycle implements IActivityLifecycle{
    public static PageCrashWithLifecycle getInstance(){
        return HOLDER.instance;
    }
    public static class HOLDER{
        public static PageCrashWithLifecycle instance = new PageCrashWithLifecycle();
    }

    /**
     * Weak keys mean the entry disappears once an activity is garbage-collected, even without a
     * destroy event.
     */
    private final WeakHashMap<Activity, HandlePageCrash> crashByActivity = new WeakHashMap<>();

    private PageCrashWithLifecycle() {
    }

    /**
     * @return  true:需要忽略 false：需要监控
     */
    private boolean isIgnored(Activity activity) {
        // A null activity is ignored, as is any activity when the monitored set is null or empty.
        if (activity == null) {
            return true;
        }
        Set<String> configPages = PageCrashConfig.getMonitoredPages();
        if (configPages == null || configPages.isEmpty()) {
            return true;
        }
        // Matches the exact runtime class name, so a subclass of a listed activity is not
        // monitored.
        return !configPages.contains(activity.getClass().getName());
    }

    public void onCreated(Activity activity, Bundle savedInstanceState) {
        if (isIgnored(activity)) {
            return;
        }

        // The tracker is keyed by class name, so two live instances of one activity share a single
        // stored message and switch.
        HandlePageCrash handlePageCrash = new HandlePageCrash(activity.getClass().getName());
        handlePageCrash.startMonitoring();
        crashByActivity.put(activity, handlePageCrash);
    }

    public void onStarted(Activity activity) {
        if (isIgnored(activity)) {
            return;
        }
        if (crashByActivity.containsKey(activity)) {
            HandlePageCrash handlePageCrash = crashByActivity.get(activity);
            if (null != handlePageCrash) {
                handlePageCrash.resumeCapture();
            } else {
                Logger.e("PageCrashWithLifecycle", "onActivityStart -- handlePageCrash is null! activity: " + activity.getClass().getName());
            }
        } else {
            Logger.e("PageCrashWithLifecycle", "onActivityStart -- mActivityMap has not activity! activity: " + activity.getClass().getName());
        }
    }

    /**
     * Left empty: capture follows start and stop, not resume and pause.
     */
    public void onResumed(Activity activity) {

    }

    public void onPaused(Activity activity) {

    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }


    public void onStopped(Activity activity) {
        if (isIgnored(activity)) {
            return;
        }
        if (crashByActivity.containsKey(activity)) {
            HandlePageCrash handlePageCrash = crashByActivity.get(activity);
            if (null != handlePageCrash) {
                handlePageCrash.pauseCapture();
            } else {
                Logger.e("PageCrashWithLifecycle", "onActivityStop -- handlePageCrash is null! activity: " + activity.getClass().getName());
            }
        } else {
            Logger.e("PageCrashWithLifecycle", "onActivityStop -- mActivityMap has not activity! activity: " + activity.getClass().getName());
        }
    }

    public void onDestroyed(Activity activity) {
        if (isIgnored(activity)) {
            return;
        }
        if (crashByActivity.containsKey(activity)) {
            HandlePageCrash handlePageCrash = crashByActivity.get(activity);
            if (null != handlePageCrash) {
                // release turns the page switch off and unregisters the tracker before the map
                // entry is removed.
                handlePageCrash.release();
                crashByActivity.remove(activity);
            } else {
                Logger.e("PageCrashWithLifecycle", "onActivityDestroy -- handlePageCrash is null! activity: " + activity.getClass().getName());
            }
        } else {
            Logger.e("PageCrashWithLifecycle", "onActivityDestroy -- mActivityMap has not activity! activity: " + activity.getClass().getName());
        }


    }
}

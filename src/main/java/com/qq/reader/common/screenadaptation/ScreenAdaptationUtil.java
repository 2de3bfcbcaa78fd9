/*
 * Static entry points that write adapted or original density values into the DisplayMetrics of the
 * application and of an activity. Nothing happens until init has run once and set enabled, which
 * every method checks. applyStrategy filters the activity through the whitelist and a fold-device
 * check. It then hands the object to a lazily built wrapper around the configured strategy, which
 * calls back into adaptActivity, adaptWithCustomParams or cancelAdaptation.
 */
package com.qq.reader.common.screenadaptation;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.qq.reader.common.Init;
import com.qq.reader.common.screenadaptation.interfaces.CustomScreenAdaptationParams;
import com.qq.reader.common.screenadaptation.interfaces.ScreenAdaptationStrategy;
import com.qq.reader.common.utils.FoldDeviceUtil;
import com.qq.reader.component.logger.Logger;

import java.lang.reflect.Field;

public class ScreenAdaptationUtil {
    private static boolean enabled = false;
    private static ScreenAdaptationStrategyWrapper wrapper;

    public static void adaptActivity(Activity activity) {
        if (!enabled) {
            return;
        }
        // Returns the shared adapted instance, recomputed if the shortest screen side changed
        // since the last call.
        DisplayMetricInfo metrics = ScreenAdaptationConfig.getInstance().getAdaptedMetrics();
        Logger.i("ScreenAdaptationUtil", "adapting... " + activity.getClass().getName() + " after:" + metrics.getDensity());
        applyMetrics(activity, metrics.getDensity(), metrics.getScaledDensity(), metrics.getDensityDpi());
    }

    public static void applyStrategy(Object object, Activity activity) {
        if (!enabled) {
            return;
        }
        if (shouldAdapt(activity)) {
            // Built once, around the strategy the config holds at first use.
            if (wrapper == null) {
                ScreenAdaptationStrategy strategy = ScreenAdaptationConfig.getInstance().getStrategy();
                wrapper = new ScreenAdaptationStrategyWrapper(strategy);
            }
            wrapper.adapt(object, activity);
        }
    }

    public static void adaptWithCustomParams(CustomScreenAdaptationParams object, Activity activity) {
        if (!enabled) {
            return;
        }
        int screenWidth = object.getDesignWidth();
        // Zero or negative widths do nothing. The configured width is swapped in, applied and then
        // restored. For example, a custom width of 400 on a 1080 px side applies density 2.7 to
        // this call only, and later adaptations use the configured width again.
        if (screenWidth > 0) {
            int tmpWidth = ScreenAdaptationConfig.getInstance().getDesignWidth();
            ScreenAdaptationConfig.getInstance().setDesignWidth(screenWidth);
            adaptActivity(activity);
            ScreenAdaptationConfig.getInstance().setDesignWidth(tmpWidth);
        }
    }

    public static void cancelAdaptation(Activity activity) {
        if (!enabled) {
            return;
        }
        // These values are captured at init, and their scaled density is refreshed when the font
        // scale changes.
        DisplayMetricInfo metrics = ScreenAdaptationConfig.getInstance().getOriginalMetrics();
        Logger.i("ScreenAdaptationUtil", "cancelAdaptation... " + activity.getClass().getName() + " after:" + metrics.getDensity());
        applyMetrics(activity, metrics.getDensity(), metrics.getScaledDensity(), metrics.getDensityDpi());
    }

    private static DisplayMetrics getTmpMetrics(Resources resources) {
        if (!enabled) {
            return null;
        }

        // Only resources whose runtime class has one of these simple names carry an extra metrics
        // copy to patch; all others return null.
        if (!"MiuiResources".equals(resources.getClass().getSimpleName()) &&
                !"XResources".equals(resources.getClass().getSimpleName())) {
            return null;
        }

        // Reflection failures, such as the field being absent, are swallowed and yield null, so
        // applyMetrics skips that copy.
        try {
            Field mTmpMetricsField = Resources.class.getDeclaredField("mTmpMetrics");
            mTmpMetricsField.setAccessible(true);
            DisplayMetrics metrics = (DisplayMetrics) mTmpMetricsField.get(resources);
            return metrics;
        } catch (Exception e) {
        }
        return null;
    }

    public static void init(Application application) {
        // Only the first call takes effect; later calls with another application are ignored.
        if (ScreenAdaptationConfig.getInstance().getApplication() == null) {
            ScreenAdaptationConfig.getInstance().init(application);
            enabled = true;
        }
    }

    private static boolean shouldAdapt(Activity activity) {
        if (!enabled) {
            return false;
        }
        // A null activity skips the whitelist check and is decided by the fold-device test alone.
        if (activity != null) {
            if (ScreenAdaptationWihteList.whiteList.contains(activity.getClass().getName())) {
                return false;
            }
        }
        return !FoldDeviceUtil.isFoldDevice();
    }

    public static void applyMetrics(Activity activity, float density, float scaledDensity, int densityDpi) {
        if (!enabled) {
            return;
        }
        // 同时更新 Application 与 Activity 的 metrics
        DisplayMetrics appDisplayMetrics = Init.applicationContext.getResources().getDisplayMetrics();
        // Writes both the application's and the activity's metrics so that resources resolved
        // through either context use the same values.
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        setMetrics(appDisplayMetrics, density, scaledDensity, densityDpi);
        setMetrics(activityDisplayMetrics, density, scaledDensity, densityDpi);
        // MiuiResources、XResources 还需更新其 mTmpMetrics
        DisplayMetrics activity_tmpMetrics = getTmpMetrics(activity.getResources());
        DisplayMetrics app_tmpMetrics = getTmpMetrics(Init.applicationContext.getResources());
        if (activity_tmpMetrics != null) {
            setMetrics(activity_tmpMetrics, density, scaledDensity, densityDpi);
        }
        if (app_tmpMetrics != null) {
            setMetrics(app_tmpMetrics, density, scaledDensity, densityDpi);
        }
    }

    public static void setMetrics(DisplayMetrics metrics, float density, float scaledDensity, int densityDpi) {
        if (!enabled) {
            return;
        }
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }
}

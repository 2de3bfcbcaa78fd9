/*
 * Keeps the single app-wide record of original and adapted display metrics and computes the
 * adapted ones from the screen's shortest side and a design width. init must run first: it
 * captures the original values from the application's resources, builds the adapted instance and
 * registers a font-scale listener. Adapted density is the shortest side in pixels divided by the
 * design width, and densityDpi is that times 160. Scaled density keeps the original ratio of
 * scaled density to density. getAdaptedMetrics and setDesignWidth update the same adapted instance
 * in place.
 */
package com.qq.reader.common.screenadaptation;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.qq.reader.common.screenadaptation.interfaces.OnAdaptListener;
import com.qq.reader.common.screenadaptation.interfaces.ScreenAdaptationStrategy;
import com.qq.reader.component.logger.Logger;

public class ScreenAdaptationConfig {
    private static String TAG = "ScreenAdaptationConfig";
    private Application application;

    private static volatile ScreenAdaptationConfig instance;
    /**
     * Width in dp the layouts are designed for; the shortest screen side is spread across this
     * many dp.
     */
    private int designWidth = 360;
    private DisplayMetricInfo originalMetrics;
    private DisplayMetricInfo adaptedMetrics;
    /**
     * Shortest side in pixels the adapted values were last computed for; getAdaptedMetrics
     * recomputes only when the side differs.
     */
    private int lastScreenSize = 0;
    private ScreenAdaptationStrategy strategy;
    private OnAdaptListener adaptListener;

    private ScreenAdaptationConfig() {
        strategy = new DefaultScreenAdaptationStrategy();
    }

    /**
     * Takes the smaller of width and height so portrait and landscape give the same value; for
     * example, 1080x2340 and 2340x1080 both give 1080.
     */
    private int getShortestSide() {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width > height ? height : width;
    }

    /**
     * Double-checked locking on the volatile field creates the instance once even when several
     * threads call this.
     */
    public static ScreenAdaptationConfig getInstance() {
        if (instance == null) {
            synchronized (ScreenAdaptationConfig.class) {
                if (instance == null) {
                    instance = new ScreenAdaptationConfig();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public DisplayMetricInfo getOriginalMetrics() {
        return originalMetrics;
    }

    public OnAdaptListener getAdaptListener() {
        return adaptListener;
    }

    public ScreenAdaptationStrategy getStrategy() {
        return strategy;
    }

    public DisplayMetricInfo getAdaptedMetrics() {
        // Example: a shortest side of 1080 px, a design width of 360, an original density of 2.0
        // and an original scaled density of 2.4 give density 3.0, scaled density 3.6 and
        // densityDpi 480.
        int screenSize = getShortestSide();
        if (screenSize != lastScreenSize) {
            float density = (float) screenSize / designWidth;
            float scaleDensity = originalMetrics.getScaledDensity() / originalMetrics.getDensity() * density;
            adaptedMetrics.setDensity(density);
            adaptedMetrics.setScaledDensity(scaleDensity);
            adaptedMetrics.setDensityDpi((int) (density * DisplayMetrics.DENSITY_DEFAULT));
            lastScreenSize = screenSize;
        }
        return adaptedMetrics;
    }

    public void init(Application application) {
        this.application = application;
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        float scaleDensity = displayMetrics.scaledDensity;
        int densityDpi = displayMetrics.densityDpi;
        originalMetrics = new DisplayMetricInfo(density, scaleDensity, densityDpi);
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {
                // The original scaledDensity is refreshed here, and the adapted scaledDensity is
                // rescaled from it at the current adapted density.
                if (configuration != null && configuration.fontScale > 0) {
                    // 字体大小变化时更新原始 scaledDensity
                    originalMetrics.setScaledDensity(application.getResources().getDisplayMetrics().scaledDensity);
                    adaptedMetrics.setScaledDensity(originalMetrics.getScaledDensity() / originalMetrics.getDensity() * adaptedMetrics.getDensity());
                }
            }

            @Override
            public void onLowMemory() {

            }
        });
        // Needs application and originalMetrics to be set above, since this call and all later
        // recomputation read them.
        lastScreenSize = getShortestSide();
        float adaptDensity = (float) lastScreenSize / designWidth;
        float adaptScaleDensity = scaleDensity / density * adaptDensity;
        int densityDpi1 = (int) (adaptDensity * DisplayMetrics.DENSITY_DEFAULT);
        adaptedMetrics = new DisplayMetricInfo(adaptDensity, adaptScaleDensity, densityDpi1);
        Logger.i(TAG, "init completed!");
    }

    public void setDesignWidth(int designWidth) {
        this.designWidth = designWidth;
        // Uses the cached lastScreenSize instead of measuring again. It recomputes at once so that
        // getAdaptedMetrics returns the new values while the screen size stays the same.
        float density = (float) lastScreenSize / designWidth;
        float scaleDensity = originalMetrics.getScaledDensity() / originalMetrics.getDensity() * density;
        adaptedMetrics.setDensity(density);
        adaptedMetrics.setScaledDensity(scaleDensity);
        adaptedMetrics.setDensityDpi((int) (density * DisplayMetrics.DENSITY_DEFAULT));
    }
}

/*
 * Reads screen metrics: a system status-bar dimension, the full physical display size, and the
 * display height and width. Most failed lookups return 0. getRealScreenSize falls back to the
 * metrics size when reflection fails.
 */
package com.ixlefen.reader.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;
import com.ixlefen.reader.framework.utils.log.Logger;

import java.lang.reflect.Method;

public class DeviceUtil {
    private static int getDimenFromResource(Context context, String demenName) {
        int result = 0;
        try {
            // The id is looked up among the platform's own resources; an id of 0 means there is no
            // such dimen, and the result is 0.
            int resourceId = Resources.getSystem().getIdentifier(demenName, "dimen", "android");
            if (resourceId > 0) {
                int realSize = context.getResources().getDimensionPixelSize(resourceId);
                int systemSize = Resources.getSystem().getDimensionPixelSize(resourceId);
                result = systemSize;
                // When the app's resources report a larger size than the system's, the app size is
                // scaled by systemDpi / realDpi and rounded half away from zero. For example, 72
                // px at app density 3.0 and system density 2.75 gives 66.
                if (systemSize < realSize) {
                    float realDpi = context.getResources().getDisplayMetrics().density;
                    float systemDpi = Resources.getSystem().getDisplayMetrics().density;
                    float floatValue = (((float) realSize) * systemDpi) / realDpi;
                    result = (int) (floatValue >= 0.0f ? floatValue + 0.5f : floatValue - 0.5f);
                }
            }
            return result;
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int[] getRealScreenSize(Context context) {
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int realWidth = 0;
        int realHeight = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        // From API 17, Display.getRealSize gives the full size. Below that, the metrics size is
        // the fallback, replaced by the raw width and height read by reflection when those calls
        // succeed.
        if (Build.VERSION.SDK_INT >= 17) {
            Point point = new Point();
            d.getRealSize(point);
            realWidth = point.x;
            realHeight = point.y;
        } else {
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
            try {
                // Failures are swallowed; if only the height call fails, the raw width is kept
                // with the metrics height.
                Method getRawWidth = Display.class.getMethod("getRawWidth", new Class[0]);
                realWidth = ((Integer) ReflectMonitor.invoke(getRawWidth, d)).intValue();
                Method getRawHeight = Display.class.getMethod("getRawHeight", new Class[0]);
                realHeight = ((Integer) ReflectMonitor.invoke(getRawHeight, d)).intValue();
            } catch (Exception e) {
            }
        }
        return new int[]{realWidth, realHeight};
    }

    public static int getStatusBarHeight(Context context) {
        return getDimenFromResource(context, "status_bar_height");
    }

    public static int getScreenHeight(Context ctx) {
        try {
            // Height comes from the resources' display metrics, while getScreenWidth reads the
            // default display, so the two values can come from different sources.
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            return dm.heightPixels;
        } catch (Exception e) {
            Logger.exception("DeviceUtil", e);
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}

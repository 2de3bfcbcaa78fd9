package com.qq.reader.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qq.reader.common.Init;

/**
 * Whether the device folds (it reports a hinge sensor).
 */
public class FoldDeviceUtil {

    public static boolean isFoldDevice() {
        Context ctx = Init.applicationContext;
        return ctx != null && ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }
}

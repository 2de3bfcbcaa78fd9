package com.qq.reader.common.utils;

import android.content.Context;

/**
 * Network state under its older name; see {@link NetWorkUtil}.
 */
public class DeviceNetWorkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkUtil.isNetworkAvailable(context);
    }
}

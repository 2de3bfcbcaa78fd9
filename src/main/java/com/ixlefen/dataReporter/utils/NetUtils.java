package com.ixlefen.dataReporter.utils;

import android.content.Context;

import com.ixlefen.baseutil.YWNetUtil;

/**
 * The data reporter's network helper: whether a network connection is up now.
 */
public class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        return YWNetUtil.isNetworkAvailable(context);
    }
}

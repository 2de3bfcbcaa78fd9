package com.qq.reader.common.utils;

import com.xx.reader.ReaderApplication;

/**
 * Whether the app has a network at all, for code without a context at hand.
 */
public class NetworkStateChecker {

    public static boolean isAvailable() {
        return NetWorkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp());
    }
}

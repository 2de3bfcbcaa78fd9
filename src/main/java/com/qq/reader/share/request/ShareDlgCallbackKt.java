/*
 * No-op defaults for IShareDlgCallback: cancel, start and statistics reporting ignore their
 * arguments and do nothing.
 */
package com.qq.reader.share.request;

import com.qq.reader.statistics.data.DataSet;

public final class ShareDlgCallbackKt {

    public static void onShareCancel(IShareDlgCallback callBack) {
    }

    public static void onShareStart(IShareDlgCallback callBack) {
    }

    public static void reportShareStatistics(IShareDlgCallback callBack, DataSet dataSet) {

    }
}

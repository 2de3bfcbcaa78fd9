package com.qq.reader.ad.utils;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;

public class AdRewardVideoLogger {
    private static final String TAG = "AdRewardVideoLogger";

    public static void logDownloadFailed(String str, ErrorBean errorBean) {
        if (TextUtils.isEmpty(str) || errorBean == null) {
            return;
        }
        Logger.i(TAG, str + " -> onDownloadFailed(), code=" + errorBean.getErrorCode() + ", msg=" + errorBean.getErrorMsg(), true);
    }

    public static void logGiveRewardJson(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return;
        }
        Logger.i(TAG, str + " -> giveRewardCallback(), jsonStr=" + str2, true);
    }

    public static void logGiveRewardError(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return;
        }
        Logger.i(TAG, str + " -> giveRewardCallback(), errMsg=" + str2, true);
    }

    public static void logGiveRewardStart(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Logger.i(TAG, str + " -> giveRewardStart()", true);
    }

    public static void logVideoClose(String str, boolean z, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Logger.i(TAG, str + " -> onVideoClose(), playToReward = " + z, true);
    }

    public static void logVideoPlayComplete(String str, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Logger.i(TAG, str + " -> onVideoPlayComplete()", true);
    }

    public static void logVideoPlayFail(String str, ErrorBean errorBean) {
        if (TextUtils.isEmpty(str) || errorBean == null) {
            return;
        }
        Logger.i(TAG, str + " -> onVideoPlayFail(), code=" + errorBean.getErrorCode() + ", msg=" + errorBean.getErrorMsg(), true);
    }

    public static void logVideoPlayToReward(String str, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Logger.i(TAG, str + " -> onVideoPlayToReward()", true);
    }

    public static void logVideoShow(String str, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Logger.i(TAG, str + " -> onVideoShow()", true);
    }

    public static void logVideoClick(String str, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Logger.i(TAG, str + " -> onVideoClick()", true);
    }
}

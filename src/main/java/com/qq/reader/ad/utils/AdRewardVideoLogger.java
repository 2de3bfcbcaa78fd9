/*
 * Writes info-level log lines for the stages of a rewarded-video ad. Each line starts with the
 * source string from the caller, then an arrow and the callback name, for example "onVideoShow()".
 * Every method returns without logging when source is null or empty. The error and reward methods
 * also skip the call when their ErrorBean is null or their JSON or error text is empty. All lines
 * pass true as the logger's third argument.
 */
package com.qq.reader.ad.utils;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;

public class AdRewardVideoLogger {
    private static final String TAG = "AdRewardVideoLogger";

    /**
     * Puts the SDK error code and message after the source. For example, source "feed" with code 3
     * yields "feed -> onDownloadFailed(), code=3, msg=" followed by the message.
     */
    public static void logDownloadFailed(String source, ErrorBean errorBean) {
        if (TextUtils.isEmpty(source) || errorBean == null) {
            return;
        }
        Logger.i(TAG, source + " -> onDownloadFailed(), code=" + errorBean.getErrorCode() + ", msg=" + errorBean.getErrorMsg(), true);
    }

    /**
     * Logs the raw JSON string that reaches the reward callback. An empty string skips the log
     * even when the source is valid.
     */
    public static void logGiveRewardJson(String source, String jsonStr) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(jsonStr)) {
            return;
        }
        Logger.i(TAG, source + " -> giveRewardCallback(), jsonStr=" + jsonStr, true);
    }

    public static void logGiveRewardError(String source, String errMsg) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(errMsg)) {
            return;
        }
        Logger.i(TAG, source + " -> giveRewardCallback(), errMsg=" + errMsg, true);
    }

    public static void logGiveRewardStart(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        Logger.i(TAG, source + " -> giveRewardStart()", true);
    }

    /**
     * Records whether playback reached the reward point before the video closed, written as
     * "playToReward = true" or "playToReward = false".
     */
    public static void logVideoClose(String source, boolean playToReward, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        Logger.i(TAG, source + " -> onVideoClose(), playToReward = " + playToReward, true);
    }

    public static void logVideoPlayComplete(String source, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        Logger.i(TAG, source + " -> onVideoPlayComplete()", true);
    }

    public static void logVideoPlayFail(String source, ErrorBean errorBean) {
        if (TextUtils.isEmpty(source) || errorBean == null) {
            return;
        }
        Logger.i(TAG, source + " -> onVideoPlayFail(), code=" + errorBean.getErrorCode() + ", msg=" + errorBean.getErrorMsg(), true);
    }

    public static void logVideoPlayToReward(String source, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        Logger.i(TAG, source + " -> onVideoPlayToReward()", true);
    }

    public static void logVideoShow(String source, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        Logger.i(TAG, source + " -> onVideoShow()", true);
    }

    public static void logVideoClick(String source, AdContextInfo adContextInfo) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        Logger.i(TAG, source + " -> onVideoClick()", true);
    }
}

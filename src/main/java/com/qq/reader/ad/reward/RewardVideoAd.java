/*
 * Wraps one reward video request so it can be shown and retried: show hands the request param to
 * RewardAdManager with a listener that forwards each event to the listener given at construction,
 * and records the reward check in rewarded. retry reuses the last activity, clears rewarded and
 * either shows again or only downloads. The reward message is set from outside through setMessage.
 */
package com.qq.reader.ad.reward;

import android.app.Activity;

import com.qq.reader.ad.RewardAdManager;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoDownloadListener;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoShowListener;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;

import java.lang.ref.WeakReference;

/**
 * One reward video of a request: shown through the ad SDK, it knows whether the reward was verified
 * and the message of the reward the server delivered; a failed one can be loaded again.
 */
public class RewardVideoAd {
    private static final String TAG = "RewardVideoAd";

    private final RewardVideoAdRequestParam param;
    private final IRewardVideoShowListener listener;
    /**
     * Weak, so holding this ad does not keep the activity alive; show replaces it, and retry gives
     * up once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Volatile, so a value written by an SDK callback is seen by a reader on any thread.
     */
    private volatile boolean rewarded;
    private volatile String message;

    public RewardVideoAd(Activity activity, RewardVideoAdRequestParam param, IRewardVideoShowListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.param = param;
        this.listener = listener;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    /** The message of the delivered reward, null until the server has answered. */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show(Activity activity) {
        // Remembered so a later retry, which takes no activity, can show again on the page that
        // last showed it.
        activityRef = new WeakReference<>(activity);
        RewardAdManager.getInstance().showRewardVideo(activity, param, new IRewardVideoShowListener() {
            @Override
            public void onAdShow(AdContextInfo adContextInfo) {
                if (listener != null) listener.onAdShow(adContextInfo);
            }

            @Override
            public void onAdClose(AdContextInfo adContextInfo) {
                if (listener != null) listener.onAdClose(adContextInfo);
            }

            @Override
            public void onRewardVerify(boolean verify, AdContextInfo adContextInfo) {
                // Takes the latest check as is, so a false verify after a true one leaves the ad
                // unrewarded.
                rewarded = verify;
                if (listener != null) listener.onRewardVerify(verify, adContextInfo);
            }

            @Override
            public void onReward(AdContextInfo adContextInfo) {
                if (listener != null) listener.onReward(adContextInfo);
            }

            @Override
            public void onVideoComplete(AdContextInfo adContextInfo) {
                if (listener != null) listener.onVideoComplete(adContextInfo);
            }

            @Override
            public void onError(ErrorBean error) {
                if (listener != null) listener.onError(error);
            }
        });
    }

    /** Loads the video again: shown at once when showNow, else only downloaded for a later show. */
    public void retry(boolean showNow) {
        Activity activity = activityRef == null ? null : activityRef.get();
        // Returns without touching rewarded when the page is gone or closing, so no video is
        // loaded onto it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Cleared first so a verify from the earlier attempt does not count for the new one.
        rewarded = false;
        if (showNow) {
            show(activity);
        } else {
            RewardAdManager.getInstance().downloadRewardVideo(activity, param, new IRewardVideoDownloadListener() {
                @Override
                public void onError(ErrorBean error) {
                    // A failed download is only logged; neither the construction listener nor any
                    // caller is told.
                    Logger.e(TAG, "retry download failed: " + (error == null ? "" : error.getErrorMsg()), true);
                }
            });
        }
    }
}

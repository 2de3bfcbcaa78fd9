/*
 * Sends reward video state and error updates as in-app local broadcasts on one action, and builds
 * the matching IntentFilter for receivers. Both senders put the state under the same extra key. A
 * receiver tells errors apart by that value and by the extra error fields.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.model.request.AdRequestParam;

public class AdRewardVideoUtils {

    /**
     * A receiver registered with this filter gets both state and error broadcasts.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_reward_video_action");
        return intentFilter;
    }

    public static void sendStateBroadcast(Activity activity, int state, AdRequestParam requestParam, AdContextInfo contextInfo) {
        // A null activity sends nothing.
        if (null != activity) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            Intent intent = new Intent();
            intent.setAction("ad_reward_video_action");
            intent.putExtra("ad_reward_video_state", state);
            intent.putExtra("ad_reward_video_param", requestParam);
            intent.putExtra("ad_reward_video_context_info", contextInfo);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * errorBean is read without a null check, so callers must pass one. Its message, code and
     * context info become extras, and a null activity still sends nothing.
     */
    public static void sendErrorBroadcast(Activity activity, int errorState, AdRequestParam requestParam, ErrorBean errorBean) {
        if (null != activity) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            Intent intent = new Intent();
            intent.setAction("ad_reward_video_action");
            intent.putExtra("ad_reward_video_state", errorState);
            intent.putExtra("ad_reward_video_param", requestParam);
            intent.putExtra("ad_reward_video_error", errorBean.getErrorMsg());
            intent.putExtra("ad_reward_video_error_code", errorBean.getErrorCode());
            intent.putExtra("ad_reward_video_context_info", errorBean.getAdContextInfo());
            localBroadcastManager.sendBroadcast(intent);
        }
    }

}

/*
 * Reads the action type from an intent. Also sends an in-app local broadcast on
 * ad_main_process_action with action type 1, a reward video request param and a boolean flag.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlefen.cooperate.adsdk.model.request.RewardVideoAdRequestParam;

public class AdMainProcessUtils {

    public static int getActionType(Intent intent) {
        if (null != intent) {
            // Returns -1 for a null intent or when the extra is absent.
            return intent.getIntExtra("action_type_key", -1);
        }
        return -1;
    }

    public static void sendCacheVideoBroadcast(Activity activity, RewardVideoAdRequestParam requestParam, boolean enable) {
        // A null activity sends nothing. LocalBroadcastManager delivers only to receivers
        // registered within this app process.
        if (null != activity) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            Intent intent = new Intent();
            intent.setAction("ad_main_process_action");
            intent.putExtra("action_type_key", 1);
            intent.putExtra("ad_cache_video_param", requestParam);
            intent.putExtra("AD_CACHE_VIDEO_USE_SINGBOOK_CONFIG", enable);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

}

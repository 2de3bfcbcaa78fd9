/*
 * Download listener for caching a reward video: on failure it logs the position id and tells the
 * callback, if one is set.
 */
package com.qq.reader.common.mission;

import com.qq.reader.ad.listener.ICacheRewardVideo;
import com.qq.reader.ad.utils.AdRewardVideoLogger;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoDownloadListener;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;

class RewardVideoCacheListener implements IRewardVideoDownloadListener {

    /**
     * Set by the caller before the listener is handed to the ad manager; used only in the log
     * line.
     */
    long videoPosId;

    ICacheRewardVideo callback;

    @Override
    public void onError(ErrorBean errorBean) {
        AdRewardVideoLogger.logDownloadFailed("RewardVideoTaskHelper.cacheRewardVideo(), videoPosId=" + videoPosId, errorBean);
        // Read into a local so the null check and the call see the same reference.
        ICacheRewardVideo callback = this.callback;
        if (callback != null) {
            callback.onFail();
        }
    }
}

/*
 * Listens for reward-video downloads started by cacheRewardVideo. On an SDK error it logs the
 * failure with the position id, then calls the cache callback's onFail if one was set.
 */
package com.qq.reader.ad.dataprovider;

import com.qq.reader.ad.listener.ICacheRewardVideo;
import com.qq.reader.ad.utils.AdRewardVideoLogger;
import com.ixlefen.cooperate.adsdk.interf.IRewardVideoDownloadListener;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;

class CacheRewardVideoDownloadListener implements IRewardVideoDownloadListener {

    /**
     * Assigned by cacheRewardVideo after construction; when null, errors are only logged.
     */
    ICacheRewardVideo cacheCallback;
    long videoPosId;
    @Override
    public void onError(ErrorBean errorBean) {
        AdRewardVideoLogger.logDownloadFailed("AdChapterEndPageRewardVideoHelper.cacheRewardVideo(), videoPosId=" + videoPosId, errorBean);
        if (cacheCallback!=null){
            cacheCallback.onFail();
        }
    }
}

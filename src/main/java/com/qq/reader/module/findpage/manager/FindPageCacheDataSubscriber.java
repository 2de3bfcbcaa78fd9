/*
 * Receives the combined cache result and stores it in the manager's cacheData; a null result,
 * completion and errors all leave the previous cacheData in place.
 */
package com.qq.reader.module.findpage.manager;

import com.qq.reader.module.findpage.data.FindPageCacheData;

import rx.Subscriber;

class FindPageCacheDataSubscriber extends Subscriber<FindPageCacheData> {
    FindPageLoadAllDataManager manager;

    @Override
    public void onNext(FindPageCacheData data) {
        if (data != null) {
            this.manager.cacheData = data;
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable throwable) {
    }
}

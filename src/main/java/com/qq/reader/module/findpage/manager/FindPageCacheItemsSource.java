/*
 * Emits the manager's database cache items as one value, then completes; it reads on whichever
 * thread it is subscribed on, and loadAllData moves it to the IO scheduler.
 */
package com.qq.reader.module.findpage.manager;

import com.qq.reader.module.findpage.entity.FindPageCacheItem;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

class FindPageCacheItemsSource implements Observable.OnSubscribe<List<FindPageCacheItem>> {
    FindPageLoadAllDataManager manager;

    @Override
    public void call(Subscriber<? super List<FindPageCacheItem>> subscriber) {
        subscriber.onNext(this.manager.loadCacheItems());
        subscriber.onCompleted();
    }
}

/*
 * Emits the manager's file-cache map once, then completes; a null map from a failed read is still
 * emitted, and the zip function turns it into a null result.
 */
package com.qq.reader.module.findpage.manager;

import java.util.LinkedHashMap;

import rx.Observable;
import rx.Subscriber;

class FindPageCacheMapSource implements Observable.OnSubscribe<LinkedHashMap<String, String>> {
    FindPageLoadAllDataManager manager;

    @Override
    public void call(Subscriber<? super LinkedHashMap<String, String>> subscriber) {
        subscriber.onNext(this.manager.loadAllCacheMap());
        subscriber.onCompleted();
    }
}

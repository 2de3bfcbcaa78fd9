/*
 * Loads the find page's cached data in one pass: the stream card items from the database, and the
 * four fixed-section JSON strings from separate file caches. loadAllData runs both reads on IO
 * threads and zips the two results, and the subscriber stores a non-null pair in cacheData, which
 * getCacheData exposes. The instance is a lazily created singleton. On an account switch it drops
 * the static reference and clears cacheData, so the next getInstance call builds a fresh manager.
 */
package com.qq.reader.module.findpage.manager;

import android.util.Pair;

import com.xx.reader.appconfig.account.IAccountSwitch;
import com.qq.reader.module.findpage.cache.SimpleFileAccountCache;
import com.qq.reader.module.findpage.cache.SimpleFileCache;
import com.qq.reader.module.findpage.cache.SimpleFileTopicCache;
import com.qq.reader.module.findpage.cache.SimpleFileVideoCache;
import com.qq.reader.module.findpage.data.FindPageCacheData;
import com.qq.reader.module.findpage.data.FindPageDBManager;
import com.qq.reader.module.findpage.entity.FindPageCacheItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 发现页获取所有数据管理类,一次性load所有的缓存
 */
public class FindPageLoadAllDataManager implements IAccountSwitch {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FindPageLoadAllDataManager instance;
    /**
     * Starts empty, so getCacheData never returns null before loading finishes; it is replaced
     * only by a zipped result whose two inputs were both non-null.
     */
    protected FindPageCacheData cacheData = new FindPageCacheData();

    /**
     * Each key has its own cache class and file; an unknown key yields a pair with an empty string
     * instead of file content.
     */
    private Pair<String, String> loadPair(String key) {
        String json = "";
        if (key.equals("findpage")) {
            json = SimpleFileCache.getInstance().readContent("findpage");
        } else if (key.equals("findpagevideo")) {
            json = SimpleFileVideoCache.getInstance().readContent("findpagevideo");
        } else if (key.equals("findpagetop")) {
            json = SimpleFileAccountCache.getInstance().readContent("findpagetop");
        } else if (key.equals("findpagetopic")) {
            json = SimpleFileTopicCache.getInstance().readContent("findpagetopic");
        }
        return new Pair<>(key, json);
    }

    /**
     * Keys are put in a fixed order: findpage, video, top, topic. The LinkedHashMap keeps that
     * order, so restoring adds the sections in it. An exception from any read throws away the
     * whole map and returns null.
     */
    final LinkedHashMap<String, String> loadAllCacheMap() {

        try {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();

            Pair<String, String> findpageJSON = loadPair("findpage");
            map.put(findpageJSON.first, findpageJSON.second);

            Pair<String, String> videoJSON = loadPair("findpagevideo");
            map.put(videoJSON.first, videoJSON.second);

            Pair<String, String> topJSON = loadPair("findpagetop");
            map.put(topJSON.first, topJSON.second);

            Pair<String, String> topicJSON = loadPair("findpagetopic");
            map.put(topicJSON.first, topicJSON.second);

            return map;

        } catch (Exception e) {
            return null;
        }
    }

    public static FindPageLoadAllDataManager getInstance() {
        if (instance == null) {
            synchronized (FindPageLoadAllDataManager.class) {
                if (instance == null) {
                    instance = new FindPageLoadAllDataManager();
                }
            }
        }
        return instance;
    }

    public ArrayList<FindPageCacheItem> loadCacheItems() {
        return FindPageDBManager.getInstance().loadFindPageCache(true, "-1", 20);
    }

    /**
     * Reads the cached cards (database) and the cached page data (files) off the main thread;
     * when both are there they become cacheData.
     */
    public void loadAllData() {
        FindPageCacheItemsSource itemsSource = new FindPageCacheItemsSource();
        itemsSource.manager = this;
        FindPageCacheMapSource mapSource = new FindPageCacheMapSource();
        mapSource.manager = this;
        FindPageCacheDataSubscriber subscriber = new FindPageCacheDataSubscriber();
        subscriber.manager = this;
        // zip waits for one value from each source, so the combining function runs once, after
        // both reads finish; each source subscribes on its own IO thread, so the reads can run at
        // the same time.
        rx.Observable.zip(rx.Observable.create(itemsSource).subscribeOn(rx.schedulers.Schedulers.io()),
                rx.Observable.create(mapSource).subscribeOn(rx.schedulers.Schedulers.io()),
                new rx.functions.Func2<java.util.List<FindPageCacheItem>, LinkedHashMap<String, String>, FindPageCacheData>() {
                    @Override
                    public FindPageCacheData call(java.util.List<FindPageCacheItem> items, LinkedHashMap<String, String> map) {
                        return items == null || map == null ? null : new FindPageCacheData(items, map);
                    }
                }).subscribe(subscriber);
    }

    public FindPageCacheData getCacheData() {
        return cacheData;
    }

    @Override
    public void onAccountSwitch() {
        // Nulling the static reference makes the next getInstance build a new manager, while this
        // object's data is cleared in place for anyone still holding it.
        instance = null;
        if (cacheData != null) {
            cacheData.clear();
        }
    }
}

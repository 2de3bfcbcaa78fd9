/*
 * Joins the cached card list and the cached page-data map into one FindPageCacheData, and returns
 * null when either input is null so incomplete results can be skipped.
 */
package com.qq.reader.module.findpage.manager;

import com.qq.reader.module.findpage.data.FindPageCacheData;
import com.qq.reader.module.findpage.entity.FindPageCacheItem;

import java.util.LinkedHashMap;
import java.util.List;

import rx.functions.Func2;

class FindPageCacheDataCombiner implements Func2<List<FindPageCacheItem>, LinkedHashMap<String, String>, FindPageCacheData> {

    @Override
    public FindPageCacheData call(List<FindPageCacheItem> list, LinkedHashMap<String, String> map) {
        return (list == null || map == null) ? null : new FindPageCacheData(list, map);
    }
}

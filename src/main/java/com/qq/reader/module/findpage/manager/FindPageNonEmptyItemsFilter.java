/*
 * Predicate that accepts a cache item list only when it is non-null and holds at least one item.
 */
package com.qq.reader.module.findpage.manager;

import com.qq.reader.module.findpage.entity.FindPageCacheItem;

import java.util.List;

import rx.functions.Func1;

class FindPageNonEmptyItemsFilter implements Func1<List<FindPageCacheItem>, Boolean> {

    @Override
    public Boolean call(List<FindPageCacheItem> list) {
        return list != null && !list.isEmpty();
    }
}

/*
 * Predicate that accepts a cache map only when it is non-null and has at least one entry.
 */
package com.qq.reader.module.findpage.manager;

import java.util.LinkedHashMap;

import rx.functions.Func1;

class FindPageNonEmptyMapFilter implements Func1<LinkedHashMap<String, String>, Boolean> {

    @Override
    public Boolean call(LinkedHashMap<String, String> map) {
        return map != null && !map.isEmpty();
    }
}

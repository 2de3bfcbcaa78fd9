/*
 * A source-info store that keeps nothing: each lookup returns null and each put is dropped.
 */
package com.qq.reader.androidvideocache.sourcestorage;

import com.qq.reader.androidvideocache.SourceInfo;

public class NoSourceInfoStorage implements SourceInfoStorage {

    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
    }

}

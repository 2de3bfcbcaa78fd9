package com.qq.reader.androidvideocache.sourcestorage;

import com.qq.reader.androidvideocache.SourceInfo;

/**
 * A simple storage interface to store url info.
 * 
 */
public interface SourceInfoStorage {

    /**
     * Returns null on a miss; NoSourceInfoStorage returns null for every url.
     */
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

}

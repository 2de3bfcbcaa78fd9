package com.qq.reader.module.feed.mypreference;

import java.util.List;

/**
 * In-memory copy of the current account's reading-gene list. The login receiver clears it when the
 * account changes, before GeneListHandler requests the new account's list.
 */
public class ReadingGeneCache {
    private static volatile ReadingGeneCache instance;

    private List<String> geneList;

    private ReadingGeneCache() {
    }

    public static ReadingGeneCache getInstance() {
        if (instance == null) {
            synchronized (ReadingGeneCache.class) {
                if (instance == null) {
                    instance = new ReadingGeneCache();
                }
            }
        }
        return instance;
    }

    public synchronized void setGeneList(List<String> geneList) {
        this.geneList = geneList;
    }
}

package com.qq.reader.module.feed.mypreference;

/**
 * The reading-preference items, built from the gene list that GeneListHandler caches. When a new
 * gene list has been written to the cache, the items built from the old one are out of date.
 */
public class PreferenceItems {
    /** Counts the gene lists written so far; items built under an older count are rebuilt. */
    private static volatile int geneListVersion;

    public static void onGeneListUpdated() {
        geneListVersion++;
    }
}

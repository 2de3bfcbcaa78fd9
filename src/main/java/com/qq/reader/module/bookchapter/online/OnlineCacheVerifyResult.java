package com.qq.reader.module.bookchapter.online;

import android.util.LongSparseArray;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What checking a book's cached chapters against its new chapter list found (sent with the
 * "syncresult" broadcast): the new list's time stamp, the old chapters whose cache must go, and
 * the new list's offset-to-index map (the last two only within this process).
 */
public class OnlineCacheVerifyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public long mChapterListTimeStamp;
    public transient HashMap<String, OnlineChapter> oldNeedDelChapterMap;
    public transient LongSparseArray<Integer> newUUIDSparseArray;
}

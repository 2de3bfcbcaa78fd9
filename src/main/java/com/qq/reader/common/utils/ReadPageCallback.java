package com.qq.reader.common.utils;

import com.qq.reader.readengine.search.SearchResult;

/**
 * Marks the reading screen for the helpers that call back into it: chapter index and chapter
 * content id (ccid) of the open book, the text search's jump, the loading dialog's cancel, and the
 * listening button's state.
 */
public interface ReadPageCallback {

    /** The content id of chapter cid of the open book. */
    long toCcid(int cid);

    /** The chapter index of content id ccid of the open book. */
    int tocid(long ccid);

    /** Shows the text search's result in the page. */
    void jumpToSearchResult(SearchResult result);

    /** The user cancelled the loading; true when the screen handled it. */
    boolean loadingCancelled();

    /** The floating listening button changed: its state, the time played, whether it plays and its title. */
    void onAudioFloatingStateChange(int state, long time, boolean isPlaying, String title);
}

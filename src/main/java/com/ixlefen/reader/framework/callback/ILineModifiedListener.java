package com.ixlefen.reader.framework.callback;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.ArrayList;
import java.util.Vector;

/** Told when special lines were inserted into or removed from the laid-out pages of a chapter. */
public interface ILineModifiedListener {

    /** Lines were inserted (or the pages reformatted); pages are the chapter's new pages. */
    void onLineInserted(long chapterId, Vector<ReadPageInfo> pages);

    /** Lines were removed; startIndex lists the indexes of the pages that changed. */
    void onLinesRemoved(long chapterId, ArrayList<Integer> startIndex, Vector<ReadPageInfo> pages);
}

package com.ixlefen.reader.framework.callback;

import android.graphics.PointF;
import android.view.View;

import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.ScrollFlipView;

import java.util.List;

/** What text selection needs from the reader view: pages on screen, geometry and page turns. */
public interface ISelectionActor {

    int getContainerHeight();

    ReadPageInfo getCurrentPage();

    ReadLineInfo getFirstCompletelyVisibleLine();

    ReadLineInfo getLastCompletelyVisibleLine();

    ReadPageInfo getPageAt(PointF point);

    int getPageTopPadding();

    int getPageBottomPadding();

    /** All pages held in the buffer. */
    List<ReadPageInfo> getPageBuff();

    List<? extends ReadPageInfo> getVisiblePages();

    /** The view the selection popup is anchored in. */
    View getSelPopHolder();

    boolean isScrollMode();

    boolean isTurnPageRunning();

    /** Starts scrolling pages while a handle is dragged to an edge (direction 1 up, 2 down). */
    void startTurnPage(int direction, long chapterId, ScrollFlipView.ITurnPageListener listener);

    void stopTurnPage();

    /** Turns to the next page of the chapter; false when there is none. */
    boolean hasNextPageInChapter(ReadPageInfo curPageInfo);

    /** Turns to the previous page of the chapter; false when there is none. */
    boolean hasPrevPageInChapter(ReadPageInfo curPageInfo);

    /** Whether a long press selects a whole paragraph. */
    default boolean isParaSelectMode() {
        return false;
    }
}

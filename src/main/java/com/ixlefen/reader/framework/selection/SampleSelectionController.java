/*
 * Implements a selection controller that ignores almost every gesture: most callbacks return false
 * so the event passes on, and the page-buffer, chapter-page and drawing hooks do nothing. A long
 * press on a special line records the touch point as both ends of the selection history. On pages
 * of kind 3 or 4 it also selects at that point and refreshes. dismissSelection is the single
 * teardown path, used by destroy and at the start of onLongPress. Edit mode comes from
 * selectedPages, not from a separate flag.
 */
package com.ixlefen.reader.framework.selection;

public class SampleSelectionController extends com.ixlefen.reader.framework.selection.BaseSelectionController {
    public SampleSelectionController(android.content.Context context) {
        super(context);
    }

    @Override
    public boolean onFling(@androidx.annotation.Nullable
    com.ixlefen.reader.framework.controller.event.MotionPointF from, com.ixlefen.reader.framework.controller.event.MotionPointF to, float velocityX, float velocityY, com.ixlefen.reader.framework.pageinfo.ReadPageInfo pageInfo) {
        return false;
    }

    @java.lang.Override
    public void dismissSelection() {
        // Clears first, then hides the mask views, then ends any bookmark-line edit mode; the
        // manager is null-checked here, so dismissal also runs when none is set.
        clearSelection();
        updateMaskViews(false);
        com.ixlefen.reader.engine.log.ReadLog.logError("SampleSelectionController", "removeMessages cancel edit");
        if (bookMarkLineManager != null) {
            bookMarkLineManager.onCancelEditMode();
        }
    }

    @java.lang.Override
    public void setPageBuffer(java.util.List<com.ixlefen.reader.framework.pageinfo.ReadPageInfo> list) {
    }

    @java.lang.Override
    public void updateChapterPages(long chapterId, java.util.List<com.ixlefen.reader.framework.pageinfo.ReadPageInfo> pages) {
    }

    @java.lang.Override
    public void destroy() {
        // Teardown is the same as dismissal; nothing else is released here.
        dismissSelection();
    }

    @java.lang.Override
    public boolean onScrollEnd(com.ixlefen.reader.framework.controller.event.MotionPointF start, com.ixlefen.reader.framework.controller.event.MotionPointF end, com.ixlefen.reader.framework.pageinfo.ReadPageInfo currentPage) {
        // do nothing
        return false;
    }

    @java.lang.Override
    public boolean onSingleTapUp(com.ixlefen.reader.framework.controller.event.MotionPointF point, com.ixlefen.reader.framework.pageinfo.ReadPageInfo currentPage, java.util.Vector<com.ixlefen.reader.framework.pageinfo.ReadPageInfo> readPageInfos) {
        return false;
    }

    @java.lang.Override
    public boolean onDown(com.ixlefen.reader.framework.controller.event.MotionPointF point, com.ixlefen.reader.framework.pageinfo.ReadPageInfo readPageInfo) {
        // allowNote is reset on every down and set only in onScroll2, so it is true only when a
        // scroll followed the latest down.
        allowNote = false;
        return false;
    }

    @java.lang.Override
    public boolean onSingleTapConfirmed(com.ixlefen.reader.framework.controller.event.MotionPointF point, com.ixlefen.reader.framework.pageinfo.ReadPageInfo readPageInfo) {
        return false;
    }

    @java.lang.Override
    public boolean onDoubleTap(com.ixlefen.reader.framework.controller.event.MotionPointF point, com.ixlefen.reader.framework.pageinfo.ReadPageInfo readPageInfo) {
        return false;
    }

    @java.lang.Override
    public boolean onShowPress(com.ixlefen.reader.framework.controller.event.MotionPointF point, com.ixlefen.reader.framework.pageinfo.ReadPageInfo readPageInfo) {
        return false;
    }

    @java.lang.Override
    public boolean onFlingEnd(@androidx.annotation.Nullable
    com.ixlefen.reader.framework.controller.event.MotionPointF start, com.ixlefen.reader.framework.controller.event.MotionPointF end, com.ixlefen.reader.framework.pageinfo.ReadPageInfo currentPage) {
        return false;
    }

    @java.lang.Override
    public void drawSelection(android.graphics.Canvas canvas, com.ixlefen.reader.framework.pageinfo.ReadPageInfo pageInfo) {
    }

    @java.lang.Override
    public boolean onUp(com.ixlefen.reader.framework.controller.event.MotionPointF point, com.ixlefen.reader.framework.pageinfo.ReadPageInfo pageInfo) {
        return false;
    }

    @java.lang.Override
    public void setSelectionText(java.lang.String text) {
        // Only stores the text; nothing is redrawn or recomputed.
        selectionText = text;
    }

    @java.lang.Override
    public boolean isInEditMode() {
        // True as soon as one page holds a selection, false when selectedPages is empty.
        return selectedPages.size() > 0;
    }

    @java.lang.Override
    public boolean onScroll2(@androidx.annotation.Nullable
    com.ixlefen.reader.framework.controller.event.MotionPointF start, com.ixlefen.reader.framework.controller.event.MotionPointF to, float distanceX, float distanceY, com.ixlefen.reader.framework.pageinfo.ReadPageInfo startPage) {
        allowNote = true;
        return false;
    }

    @java.lang.Override
    public boolean onLongPress(com.ixlefen.reader.framework.controller.event.MotionPointF point, com.ixlefen.reader.framework.pageinfo.ReadPageInfo currentPage) {
        // Any earlier selection is dropped before the new press is hit-tested.
        dismissSelection();
        if (bookMarkLineManager.isSupportMarkLine()) {
            // Touch coordinates are truncated to whole pixels before the line lookup, so 120.9
            // becomes 120.
            int x = ((int) (point.getPointF().x));
            int y = ((int) (point.getPointF().y));
            com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo info = com.ixlefen.reader.framework.controller.event.impl.TouchInterceptorUtils.findLineAt(x, y, currentPage);
            if ((info != null) && (info.isSpecialLine())) {
                // Start and end share one page and point, giving a collapsed selection anchored at
                // the press.
                startHistory.page = currentPage;
                startHistory.point.set(x, y);
                endHistory.page = currentPage;
                endHistory.point.set(x, y);
                // Only these two page kinds get an immediate selection; on other kinds the history
                // is still recorded.
                if ((currentPage.getPageInfoExKind() == 3) || (currentPage.getPageInfoExKind() == 4)) {
                    selectAtPoint(x, y, currentPage);
                    refreshSelection(currentPage);
                }
                // The press is consumed whenever a special line was hit, even when no selection
                // was drawn.
                return true;
            }
        }
        // No mark-line support, no line under the point, or a line that is not special leaves the
        // press unhandled.
        return false;
    }
}

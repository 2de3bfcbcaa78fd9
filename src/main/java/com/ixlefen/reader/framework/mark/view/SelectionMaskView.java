/*
 * Paints the current selection for one page. On each draw it asks the ISelectionController for the
 * PageMarkInfo of curPageInfo and copies its word rects. The ISelectionContext then draws their
 * backgrounds, plus handles on the first and last rect. The isStart and isEnd flags decide whether
 * each handle belongs on this page. setSelectionController registers the view with the controller,
 * and drawing needs both the controller and a drawer.
 */
package com.ixlefen.reader.framework.mark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixlefen.reader.framework.mark.WordsRectInfo;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.selection.BaseSelectionController;
import com.ixlefen.reader.framework.selection.ISelectionController;

import java.util.ArrayList;
import java.util.List;

public class SelectionMaskView extends View {

    private ISelectionController selectionController;
    @Nullable
    private ISelectionContext selectionContext;

    private ReadPageInfo curPageInfo;
    private final List<WordsRectInfo> rects = new ArrayList<>();
    private final boolean allowSelection = true;
    /**
     * First and last rects from the latest refresh; they keep old values when a refresh finds no
     * rects, but are drawn only while rects is non-empty.
     */
    private WordsRectInfo startRect = null;
    private WordsRectInfo endRect = null;
    private boolean showStartHandle = true;
    private boolean showEndHandle = true;

    public SelectionMaskView(Context context) {
        super(context);
        init();
    }

    public SelectionMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectionMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    private void refreshRects() {
        rects.clear();
        // With no PageMarkInfo the rects stay empty and the handle flags keep their previous
        // values.
        ISelectionController.PageMarkInfo pageMarkInfo = selectionController.getPageMarkInfo(curPageInfo);
        if (pageMarkInfo != null) {
            rects.addAll(pageMarkInfo.wordsRects);
            showStartHandle = pageMarkInfo.isStart;
            showEndHandle = pageMarkInfo.isEnd;
            if (!rects.isEmpty()) {
                startRect = rects.get(0);
                endRect = rects.get(rects.size() - 1);
            }
        }
    }

    /**
     * Only empties the local copy; the next onDraw refills it from the controller, so the
     * selection disappears only if the controller has also dropped it.
     */
    public void clearSelection() {
        rects.clear();
        startRect = null;
        endRect = null;
        invalidate();
    }

    public void moveToFront() {
        getParent().bringChildToFront(this);
        invalidate();
    }

    public ReadPageInfo getCurPageInfo() {
        return curPageInfo;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectionContext != null) {
            refreshRects();
            if (rects.size() > 0) {
                selectionContext.drawSelectionRects(canvas, rects);
                // A rect whose top equals its bottom has no height, so no handle is drawn for it.
                if (showStartHandle && startRect != null && startRect.rect.top != startRect.rect.bottom) {
                    // BaseSelectionController.handleSize is passed as the position argument.
                    selectionContext.drawStartMarker(canvas, startRect, BaseSelectionController.handleSize);
                }
                if (showEndHandle && endRect != null && endRect.rect.top != endRect.rect.bottom) {
                    selectionContext.drawEndMarker(canvas, endRect, BaseSelectionController.handleSize);
                }
            }
        }
    }

    public void setCurPageInfo(ReadPageInfo curPageInfo) {
        this.curPageInfo = curPageInfo;
        invalidate();
    }

    public void setSelectionController(ISelectionController selectionController) {
        this.selectionController = selectionController;
        // Registers this view with the controller, so the argument must be non-null.
        selectionController.addMaskView(this);
    }

    public void setSelectionViewDrawer(ISelectionContext drawer) {
        selectionContext = drawer;
    }
}

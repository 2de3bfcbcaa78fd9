/*
 * Draws the underlines stored for its current page. Each onDraw looks up curPageInfo in the
 * controller's page-to-rects map and copies the rects into pageRects. It then merges them and
 * hands them to the ISelectionContext's drawSelection. Nothing is drawn until setSelectionContext
 * is called, and the controller must be set by then because loadPageRects reads it without a null
 * check.
 */
package com.ixlefen.reader.framework.mark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixlefen.reader.framework.controller.PageUnderLineController;
import com.ixlefen.reader.framework.mark.WordsRectInfo;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.RectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PageUnderLineRenderView extends View {

    private PageUnderLineController pageUnderLineController;
    private ReadPageInfo curPageInfo;
    /**
     * Holds the merged rects handed to the selection context; it is cleared before each merge.
     */
    private final List<WordsRectInfo> rectBuffer = new ArrayList<>();
    private final List<WordsRectInfo> pageRects = new ArrayList<>();
    private final Paint textPaint = new TextPaint();

    private ISelectionContext selectionContext = null;

    public PageUnderLineRenderView(Context context) {
        super(context);
        initPaint();
    }

    public PageUnderLineRenderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PageUnderLineRenderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint.setAntiAlias(true);
    }

    private void clearPageRects() {
        // invalidate leads to onDraw, which reloads pageRects from the controller, so the view
        // stays blank only if the controller has no rects for this page.
        pageRects.clear();
        invalidate();
    }

    private void moveToFront() {
        // getParent is non-null only while the view is attached, so call this only then.
        getParent().bringChildToFront(this);
        invalidate();
    }

    private void loadPageRects() {
        pageRects.clear();
        ConcurrentHashMap<ReadPageInfo<?>, List<WordsRectInfo>> pageUnderLines = pageUnderLineController.getPageUnderlines();
        if (curPageInfo != null) {
            // The page object is the map key, so a lookup finds rects only when curPageInfo equals
            // a stored key.
            List<WordsRectInfo> rects = pageUnderLines.get(curPageInfo);
            if (rects != null) {
                pageRects.addAll(rects);
            }
        }
    }

    public void drawSelection(Canvas canvas, List<WordsRectInfo> wordsRectInfoList) {
        // A null list draws nothing; save and restore keep canvas changes made by the selection
        // context from reaching later drawing.
        if (wordsRectInfoList != null) {
            canvas.save();
            rectBuffer.clear();
            RectUtils.mergeWordRects(wordsRectInfoList, rectBuffer);
            selectionContext.drawSelection(canvas, rectBuffer);
            canvas.restore();
        }
    }



    private final Runnable clearRunnable = () -> clearPageRects();
    private final Runnable bringToFrontRunnable = () -> moveToFront();

    public void scheduleClear() {
        // Runs the clear at once on the calling thread, so it must be called on the UI thread, as
        // invalidate requires.
        clearRunnable.run();
    }

    public void scheduleBringToFront() {
        bringToFrontRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(clearRunnable);
        removeCallbacks(bringToFrontRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a selection context nothing is drawn and the controller is never read.
        if (selectionContext != null) {
            loadPageRects();
            if (pageRects.size() > 0) {
                drawSelection(canvas, pageRects);
            }
        }
    }

    public void setCurPageInfo(ReadPageInfo curPageInfo) {
        this.curPageInfo = curPageInfo;
        invalidate();
    }

    public void setPageUnderLineControl(PageUnderLineController pageUnderLineController) {
        this.pageUnderLineController = pageUnderLineController;
    }

    public void setSelectionContext(ISelectionContext drawer) {
        selectionContext = drawer;
    }
}

/*
 * Declares what a selection controller offers the reader view. That covers setup through
 * initialize, per-page drawing, mask-view registration, page buffer and chapter page updates,
 * edit-mode state, dismissal and teardown, on top of gesture interception from
 * IGestureInterceptor. Two small holders come with it. PageMarkInfo is one page's highlighted
 * words, with flags telling whether the page holds the selection's first or last part.
 * PagePointHistory pairs a point with the page it belongs to.
 */
package com.ixlefen.reader.framework.selection;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.ixlefen.reader.framework.callback.IBookMarkLineManager;
import com.ixlefen.reader.framework.callback.ISelectionActor;
import com.ixlefen.reader.framework.callback.ISelectionListener;
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.mark.WordsRectInfo;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.mark.view.SelectionMaskView;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.style.ReaderStyle;
import com.ixlefen.reader.framework.view.MagnifierView;

import java.util.List;

public interface ISelectionController extends IGestureInterceptor {
    void initialize(IBookMarkLineManager bookMarkLineManager,
                    ISelectionListener selectionListener,
                    IParaEndSignature.Operator signatureOperator,
                    IChapterManager pageInfoProvider,
                    ISelectionContext context,
                    ISelectionActor selectionActor,
                    ReaderStyle style,
                    DrawStateManager stateManager);

    void drawSelection(Canvas canvas, ReadPageInfo curPage);

    void onViewDetached();

    void destroy();

    boolean isInEditMode();

    void dismissSelection();

    void addMaskView(SelectionMaskView selectionMaskView);

    MagnifierView getMagnifierView();

    void setSelectionText(String selectionText);

    void updateChapterPages(long chapterId, List<ReadPageInfo> pages);

    void setPageBuffer(List<ReadPageInfo> pageBuffer);

    PageMarkInfo getPageMarkInfo(ReadPageInfo page);

    /**
     * BaseSelectionController passes one to onShowMarkPop, and its onDismiss dismisses the
     * selection.
     */
    interface IMarkLineContext extends IParaEndSignature.SignatureUpdater {
        void onDismiss();
    }

    class PageMarkInfo {
        public List<WordsRectInfo> wordsRects;
        public boolean isStart;
        public boolean isEnd;
        public ReadPageInfo page;
    }

    class PagePointHistory {
        ReadPageInfo page;
        /**
         * Allocated once and updated in place with set, so holders keep the same PointF instance
         * across updates.
         */
        PointF point = new PointF();
    }
}

/*
 * Declares the drawing and notice callbacks that the page views use while rendering.
 * SelectionMaskView draws selection rects and both handles through it. PageUnderLineRenderView
 * passes merged underline rects to drawSelection. The show methods report a reached limit, a
 * chapter edge or a wait for a page turn.
 */
package com.ixlefen.reader.framework.mark.draw;

import android.graphics.Canvas;

import com.ixlefen.reader.framework.entity.BaseMarkLineRect;
import com.ixlefen.reader.framework.mark.WordsRectInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.List;

public interface ISelectionContext {

    void drawSelection(Canvas canvas, List<WordsRectInfo> wordsRectInfoList);

    void showSelectionLimit(int selectionLimit);

    boolean isWithinLimit(int count);

    boolean canSelectOnPage(int position, ReadPageInfo readPageInfo);

    boolean isSelectionFrozen();

    void drawStartMarker(Canvas canvas, WordsRectInfo wordsRectInfo, int position);

    void drawMarkLines(Canvas canvas, List<BaseMarkLineRect> markLineRects);

    void drawEndMarker(Canvas canvas, WordsRectInfo wordsRectInfo, int position);

    void showChapterBoundary(int position);

    void showWaitingPageTurn(int position);

    void drawSelectionRects(Canvas canvas, List<WordsRectInfo> selectionRects);
}

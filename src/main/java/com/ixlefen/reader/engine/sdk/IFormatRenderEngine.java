package com.ixlefen.reader.engine.sdk;

import android.graphics.Canvas;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.model.Chapter;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.remove.RemoveAction;
import com.ixlefen.reader.engine.repage.remove.RemoveResult;

import format.epub.render.RenderParam;
import format.txt.draw.textline.linedraw.ILineDrawer;
import format.txt.layout.LineBreakParams;

import java.util.List;
import java.util.Map;

/**
 * format render engine interface
 *
 */
public interface IFormatRenderEngine extends IReaderEngine {

    /**
     * split chapter to pages
     *
     * @param chapter chapter
     * @param pageIndexBreakParamMap specified page break params
     * @param <T> pages
     * @return pages of chapter
     */
    <T extends List<? extends QTextPage>> T layoutChapter(Chapter chapter, @Nullable Map<Integer /*page index*/, LineBreakParams> pageIndexBreakParamMap);

    /**
     * start rendering book
     */
    void drawPage(Canvas canvas, QTextPage page, RenderParam renderParam, Map<Integer, ILineDrawer> indentLineDrawerMap);

    /**
     * split an text to pages
     */
    List<QTxtPage> splitText(String text, String chapterId, LineBreakParams pageBreakParam, long curOffset, long startIndex);

    /**
     * Map keys are page indices, as in layoutChapter. Returns plain-text pages, the same type
     * splitText produces.
     */
    List<QTxtPage> repaginate(List<QTxtPage> qTxtPages, int fromIndex, Map<Integer, LineBreakParams> pageBreakParams);

    /**
     * Takes and returns QTxtPage lists, so it works only on pages from splitText or repaginate.
     */
    List<QTxtPage> mergePages(List<QTxtPage> qTxtPages);

    /**
     * insert markinfo to pages
     */
    <T extends List<? extends QTextPage>> T insertSpecialLine(List<? extends QTextPage> pages, QTextSpecialLineInfo info, boolean isEpub,  Map<Integer, LineBreakParams> pageIndexBreakParamMap);

    /**
     * insert markinfo list to pages
     */
    <T extends List<? extends QTextPage>> T insertSpecialLines(List<? extends QTextPage> pageList, List<QTextSpecialLineInfo> mkList, boolean isEpub, Map<Integer, LineBreakParams> pageIndexBreakParamMap);

    <T extends QTextPage> RemoveResult<T> removeLines(List<? extends QTextPage> pageResult,
                                                              List<RemoveAction> removeList, int fromIndex);
}

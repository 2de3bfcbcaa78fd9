/*
 * Detects taps on paragraph-end signature boxes on a chapter's last page and, on a hit, builds a
 * bookmark selection for that signature's paragraph before handing both to the subclass.
 * onSingleTapUp scans the page's signatures, and buildBookMark gathers the paragraph's lines from
 * a window of up to five pages around the tapped page. The signature updater is held weakly, set
 * through setSignatureUpdater and passed along on each hit.
 */
package com.ixlefen.reader.framework.controller.event.impl;

import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.controller.event.AbsOnClickInterceptor;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.entity.BaseBookMark;
import com.ixlefen.reader.framework.entity.BaseMarkLineRect;
import com.ixlefen.reader.framework.entity.ParaEndSignature;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.ParaItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.mark.WordsRectInfo;
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 段尾签名点击拦截器抽象基类。
 *
 * 统一识别点击是否命中末页签名区，并补齐对应段落选区，具体业务处理由子类实现。
 */
public abstract class AbsParaEndSignatureClickInterceptor extends AbsOnClickInterceptor {

    /**
     * 段尾签名数据刷新器。
     */
    protected WeakReference<IParaEndSignature.SignatureUpdater> updaterRef;

    /**
     * 根据当前签名所属段落，构造一份覆盖前后各两页的 BookMark 选区。
     */
    private BaseBookMark buildBookMark(final int paraNo, final ReadPageInfo pageInfo, final Vector<ReadPageInfo> allPageInfo) {
        // When the tapped page is not in the chapter list, the window shrinks to just that page at
        // index 0.
        Vector<ReadPageInfo> tempAllPageInfo = allPageInfo;
        int pageInfoIndex = allPageInfo.indexOf(pageInfo);
        if (pageInfoIndex == -1) {
            tempAllPageInfo = new Vector<>();
            tempAllPageInfo.add(pageInfo);
            pageInfoIndex = 0;
        }
        StringBuilder selectedContent = new StringBuilder();
        boolean isStartSet = false;
        // The window spans two pages on each side, clipped to the list: index 1 of 10 pages gives
        // pages 0 to 3, and index 8 gives pages 6 to 9.
        int startIndex = Math.max(0, pageInfoIndex - 2);
        int endIndex = Math.min(tempAllPageInfo.size() - 1, pageInfoIndex + 2);
        ReadLineInfo lastLineInfo = null;
        BaseBookMark aBookMark = new BaseBookMark();
        aBookMark.selected = pageInfo.getBookInfo().isOnlineBook();
        for (int i = startIndex; i <= endIndex; i++) {
            ReadPageInfo aPageInfo = tempAllPageInfo.get(i);
            for (ReadLineInfo aLineInfo : (ArrayList<ReadLineInfo>) aPageInfo.getLines()) {
                ParaItem paraItem = aLineInfo.getParaItem();
                if (paraItem == null) {
                    continue;
                }
                // chapterId is rewritten by every line that has a paragraph item, matching or not,
                // so it ends as the chapter of the last such line in the window.
                final long aPageInfoChapterId = aPageInfo.getChapterId();
                aBookMark.chapterId = aPageInfoChapterId;
                if (paraItem.getParaNo() == paraNo) {
                    selectedContent.append(aLineInfo.getText());
                    final int position = aLineInfo.getLineIndex();
                    // Only the first matching line sets the start position, while every matching
                    // line rewrites the end position, so the selection runs from the first to the
                    // last line of the paragraph inside the window.
                    if (!isStartSet) {
                        // The line index decides, through QTextPosition, which of the absolute and
                        // relative offsets get filled in.
                        if (QTextPosition.hasAbsolutePos(position)) {
                            aBookMark.startPos.setAbsoluteOffset(aLineInfo.getAbsStart());
                        }
                        if (QTextPosition.hasRelativePos(position)) {
                            aBookMark.startPos.setRelativeOffset(
                                    aPageInfo.getChapterId(),
                                    aLineInfo.getChapterEndLong());
                            if (aLineInfo.getParaItem() != null) {
                                aBookMark.startPos.setChapterParaIndex(aLineInfo.getParaItem().getParaNo());
                            }
                        }
                        isStartSet = true;
                    }
                    if (QTextPosition.hasAbsolutePos(position)) {
                        aBookMark.endPos.setAbsoluteOffset(aLineInfo.getAbsEnd());
                    }
                    if (QTextPosition.hasRelativePos(position)) {
                        aBookMark.endPos.setRelativeOffset(
                                aPageInfo.getChapterId(),
                                aLineInfo.getChapterEndOffset());
                        if (aLineInfo.getParaItem() != null) {
                            aBookMark.endPos.setChapterParaIndex(aLineInfo.getParaItem().getParaNo());
                        }
                    }
                    lastLineInfo = aLineInfo;
                }
            }
        }
        // The single line rect comes from the last matching line only, using copies of its left
        // and right rects; with no match the bookmark gets no rect and empty content.
        if (lastLineInfo != null) {
            BaseMarkLineRect baseParaMark = new BaseMarkLineRect(aBookMark);
            LinePosItem linePosItem = lastLineInfo.getPosItem();
            baseParaMark.setStartRect(new WordsRectInfo(new Rect(linePosItem.getLeftRect()), lastLineInfo.getLineIndex(),
                    PageInfoUtil.getRemainingLineHeight(lastLineInfo),
                    lastLineInfo.isParaStart(), lastLineInfo.isParaEnd()));
            baseParaMark.setEndRect(new WordsRectInfo(new Rect(linePosItem.getRightRect()), lastLineInfo.getLineIndex(),
                    PageInfoUtil.getRemainingLineHeight(lastLineInfo),
                    lastLineInfo.isParaStart(), lastLineInfo.isParaEnd()));
            aBookMark.addLineRect(baseParaMark);
        }
        aBookMark.selectedContent = selectedContent.toString();
        return aBookMark;
    }

    /**
     * 末页上命中段尾签名区域时，交给子类处理。
     */
    @Override
    public boolean onSingleTapUp(final MotionPointF e, final ReadPageInfo pageInfo, Vector<ReadPageInfo> chapterPageInfo) {
        if (pageInfo == null || chapterPageInfo == null) {
            return false;
        }
        PointF touchPoint = e.getPointF();
        float touchX = touchPoint.x;
        float touchY = touchPoint.y;
        // Only the last page is searched; on any other page the tap falls through to false.
        if (pageInfo.isLastPage()) {
            final List<ParaEndSignature> paraEndSignatureList = (List<ParaEndSignature>) pageInfo.getParaEndSignatures();
            for (ParaEndSignature aSignature : paraEndSignatureList) {
                // The hit box starts at (start padding, end padding) and is line spacing wide and
                // paragraph spacing tall, half-open; e.g. start padding 100 and line spacing 40
                // accept x from 100 to 139 once the touch is truncated to int.
                int startX = aSignature.getStartPadding();
                int startY = aSignature.getEndPadding();
                if (TouchInterceptorUtils.isPointInRect(startX, startX + aSignature.getLineSpacing(),
                        startY, startY + aSignature.getParaSpacing(), (int)touchX, (int)touchY)) {
                    // The first signature in list order that contains the tap wins, and only then
                    // is the bookmark built. updaterRef is read without a null check, so
                    // setSignatureUpdater must run before a signature can be hit, and its get may
                    // still yield null.
                    return onParaEndSignatureClick(pageInfo.getOffsetY(), aSignature, updaterRef.get(),
                            buildBookMark(aSignature.getParaIndex(), pageInfo, chapterPageInfo));
                }
            }
        }
        return false;
    }

    /**
     * 交给子类执行命中签名后的真实业务动作。
     */
    protected abstract boolean onParaEndSignatureClick(final int offsetY, final ParaEndSignature signature,
                                                       @Nullable final IParaEndSignature.SignatureUpdater signatureUpdater,
                                                       final BaseBookMark bookMark);

    /**
     * 绑定签名数据刷新器，供子类在交互后回写状态。
     */
    public void setSignatureUpdater(IParaEndSignature.SignatureUpdater signatureUpdater) {
        // The weak reference does not keep the updater alive; each call replaces the previous
        // updater.
        updaterRef = new WeakReference<>(signatureUpdater);
    }

}

/*
 * Relates a QTextPosition to lines and pages and copies page boundaries into a position. A
 * position may carry an absolute offset, a chapter-relative offset, or both. Each check tries
 * whichever kinds the type flags allow and returns true if either matches.
 */
package com.ixlefen.reader.framework.utils;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

public class QTextPositionUtil {
    /**
     * 判断点是否在行上
     */
    public static boolean isPositionInLine(QTextPosition anchor, ReadLineInfo lineInfo) {
        // The kinds are read from the anchor's own type; the absolute range is half-open, so an
        // offset equal to getAbsEnd() is outside.
        if(QTextPosition.hasAbsolutePos(anchor.getPosType())) {
            long selAnc = anchor.getAbsoluteOffset();
            if (lineInfo.getAbsStart() <= selAnc &&
                    selAnc < lineInfo.getAbsEnd()) {
                return true;
            }
        }

        if(QTextPosition.hasRelativePos(anchor.getPosType())) {
            long selAnc = anchor.getChapterOffset();
            // The relative branch needs the anchor's chapter id to equal getPageOffset() and its
            // offset to lie between getChapterEndLong() and getChapterEndOffset(), both ends
            // included.
            if (anchor.getChapterId() == lineInfo.getPageOffset() &&
                    lineInfo.getChapterEndLong() <= selAnc &&
                    selAnc <= lineInfo.getChapterEndOffset()) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return 锚点位置是否在Page绘制页码位置
     */
    public static boolean isPositionInPage(QTextPosition anchor, ReadPageInfo page) {
        // Here the kinds come from the page's type, not the anchor's. A page spanning absolute
        // 1000 to 2000 holds 1999 but not 2000, while the relative range includes its end.
        if(QTextPosition.hasAbsolutePos(page.getPositionType())) {
            long selAnc = anchor.getAbsoluteOffset();
            if (page.getAbsStart() <= selAnc &&
                    selAnc < page.getAbsEnd()) {
                return true;
            }
        }

        if(QTextPosition.hasRelativePos(page.getPositionType())) {
            long selAnc = anchor.getChapterOffset();
            if (anchor.getChapterId() == page.getChapterId() &&
                    page.getRelStart() <= selAnc &&
                    selAnc <= page.getRelEnd()) {
                return true;
            }
        }

        return false;
    }


    /**
     * 将锚点设置到Page结束处
     */
    public static void setPositionFromPageStart(ReadPageInfo page, QTextPosition anchor) {
        // Copies the page's end offsets, getRelEnd() and getAbsEnd().
        setPositionOffsets(page.getPositionType(), page.getChapterId(), page.getRelEnd(), page.getAbsEnd(), anchor);
    }

    public static void setPositionOffsets(int positionType, long chapId, long relStart, long absStart, QTextPosition anchor) {
        // Only the offset kinds present in positionType are written; the anchor's other kind keeps
        // its old value.
        if(QTextPosition.hasAbsolutePos(positionType)) {
            anchor.setAbsoluteOffset(absStart);
        }

        if(QTextPosition.hasRelativePos(positionType)) {
            anchor.setRelativeOffset(chapId, relStart);
        }
    }

    /**
     * 将锚点设置到Page开始处
     */
    public static void setPositionFromPageEnd(ReadPageInfo page, QTextPosition anchor) {
        setPositionOffsets(page.getPositionType(), page.getChapterId(), page.getRelStart(), page.getAbsStart(), anchor);
    }
}

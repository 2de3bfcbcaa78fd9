package com.qq.reader.readengine.kernel.epublib;

import com.ixlefen.readbase.model.ReadPoint;
import com.qq.reader.readengine.model.QRBook;

import format.epub.common.utils.EPubPosUtil;

/**
 * The parser of an EPUB book downloaded as a whole file: it places points by chapter.
 */
public class EpubFileParser extends EpubBookParser {

    public EpubFileParser(QRBook book) {
        super(book);
    }

    /**
     * The chapter (index from 1) of a point: its chapter index when it has one, else the html file
     * of its packed EPUB position.
     */
    public int findChapterIndex(ReadPoint point) {
        if (point == null) {
            return currentChapterIndex;
        }
        if (point.getChapterIndex() > 0) {
            return point.getChapterIndex();
        }
        int index = EPubPosUtil.getHtmlIndex(point.getPosition()) + 1;
        return Math.min(Math.max(index, 1), Math.max(getChapterCount(), 1));
    }
}

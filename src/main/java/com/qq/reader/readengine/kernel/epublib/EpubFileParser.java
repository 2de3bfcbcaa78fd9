package com.qq.reader.readengine.kernel.epublib;

import com.ixlefen.readbase.model.ReadPoint;
import com.qq.reader.readengine.model.QRBook;

import format.epub.common.book.EPubBook;
import format.epub.common.book.EpubCatalog;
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

    /**
     * The book's catalog: the chapters the EPUB engine read from its table of contents, or, while
     * the engine has none, the documents of its spine.
     */
    public EpubCatalog getCatalog() {
        EPubBook epubBook = getEpubBook();
        if (epubBook != null) {
            EpubCatalog catalog = EpubCatalog.fromChapters(epubBook.getChapters());
            if (!catalog.isEmpty()) {
                return catalog;
            }
        }
        if (!opened && !open()) {
            return null;
        }
        return EpubCatalog.fromPaths(getChapterPaths());
    }
}

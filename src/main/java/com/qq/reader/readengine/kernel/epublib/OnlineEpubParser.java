package com.qq.reader.readengine.kernel.epublib;

import com.qq.reader.readengine.model.QRBook;

import java.io.File;

/**
 * An online EPUB book read chapter by chapter: each chapter's EPUB part is downloaded to the book's
 * folder as "&lt;index&gt;.epub".
 */
public class OnlineEpubParser extends EpubBookParser {

    private final String folder;

    public OnlineEpubParser(QRBook book, String folder) {
        super(book);
        this.folder = folder;
    }

    /** True when the part of a chapter (index from 1) is on disk. */
    public boolean isChapterDownloaded(int chapterIndex) {
        return folder != null && chapterIndex > 0 && new File(folder, chapterIndex + ".epub").isFile();
    }
}

package com.qq.reader.readengine.fileparse;

import com.ixlefen.readbase.position.ReadPosition;
import com.qq.reader.readengine.model.QRBook;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The parser of an online text book: each chapter is a text file fetched from the server; the
 * chapter that is read is opened at a point and read from there.
 */
public class OnlineTxtParser extends ChapterFileParser {

    private long readOffset;
    /** The info of the book's chapter files as the book's tail gave it at the last load from the net. */
    private String fileInfo = "";

    public OnlineTxtParser(QRBook book, String folder) {
        super(book, folder);
    }

    /** Opens the file of the point's chapter and stands at the point. */
    public void open(String filePath, ReadPosition point) throws FileNotFoundException {
        loadChapter(filePath, point);
        readOffset = point == null ? 0 : Math.max(0, Math.min(point.getChapterOffset(), chapterText.length()));
    }

    /** Moves to a point of the chapter that is open (offset in the chapter's text). */
    public void seek(ReadPosition point) throws IOException {
        if (!opened && !open()) {
            throw new IOException("chapter not open");
        }
        if (point != null) {
            readOffset = Math.max(0, Math.min(point.getChapterOffset(), chapterText.length()));
        }
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo == null ? "" : fileInfo;
    }

    /** Where reading stands in the open chapter. */
    public long getReadOffset() {
        return readOffset;
    }
}

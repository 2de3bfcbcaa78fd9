package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.model.QRBook;

/**
 * The parser of an online book whose chapters come as files in the book's folder; its file list
 * (the chapter files it knows) is set from the chapter list.
 */
public class ChapterFileParser extends BookFileParser {

    public ChapterFileParser(QRBook book, String folder) {
        super(book, new MultiFile(folder, ".txt"));
    }

    /** The chapter files; initFileList takes the chapter list after it came. */
    public MultiFile getFileListManager() {
        return multiFile;
    }
}

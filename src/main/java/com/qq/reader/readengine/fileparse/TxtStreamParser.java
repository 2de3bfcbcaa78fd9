package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.model.QRBook;

/**
 * A text book streamed chapter by chapter into files of its folder as it downloads (a book bought
 * as a whole and read before its download ends).
 */
public class TxtStreamParser extends BookFileParser {

    public TxtStreamParser(QRBook book, String folder) {
        super(book, new MultiFile(folder, ".txt"));
    }
}

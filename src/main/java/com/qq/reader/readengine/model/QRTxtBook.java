package com.qq.reader.readengine.model;

/**
 * A plain text book: a file of text in one of the encodings BookFileUtils names.
 */
public class QRTxtBook extends QRBook {
    private final String chapterRule;

    /**
     * @param encoding    an ENCODING_ value of BookFileUtils
     * @param chapterRule a pattern of chapter titles the reader set for this file; empty for the default
     */
    public QRTxtBook(String bookName, String bookPath, String author, int encoding, String chapterRule, long bookNetId) {
        super(bookName, bookPath, author, encoding, bookNetId);
        this.chapterRule = chapterRule == null ? "" : chapterRule;
    }

    public String getChapterRule() {
        return chapterRule;
    }

    /** Name of the charset the file's bytes are decoded with. */
    public String getCharsetName() {
        return BookFileUtils.charsetName(encoding);
    }
}

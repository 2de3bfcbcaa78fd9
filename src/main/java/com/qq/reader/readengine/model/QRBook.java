package com.qq.reader.readengine.model;

import java.io.File;

/**
 * A book the reader opens: where its file is, its names and author, how its text is encoded, and,
 * for a book of the store, its net id.
 */
public abstract class QRBook {
    /** Read type: a local file. */
    public static final int READ_TYPE_LOCAL = 0;
    /** Read type: an online book read chapter by chapter. */
    public static final int READ_TYPE_ONLINE = 1;

    protected String bookName;
    protected String bookPath;
    protected String author;
    protected int encoding;
    protected long bookNetId;
    protected String bookLocalId;
    protected String bookShortName;
    protected String authorId;
    protected int readType = READ_TYPE_LOCAL;
    protected int encrypted_flag;
    protected boolean finish;

    protected QRBook(String bookName, String bookPath, String author, int encoding, long bookNetId) {
        this.bookName = bookName;
        this.bookPath = bookPath;
        this.author = author;
        this.encoding = encoding;
        this.bookNetId = bookNetId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    public String getAuthor() {
        return author;
    }

    /** One of BookFileUtils' ENCODING_ values. */
    public int getEncoding() {
        return encoding;
    }

    public long getBookNetId() {
        return bookNetId;
    }

    public String getBookLocalId() {
        return bookLocalId;
    }

    public void setBookLocalId(String bookLocalId) {
        this.bookLocalId = bookLocalId;
    }

    /** The name to show where room is short; the full name when none was given. */
    public String getBookShortName() {
        return bookShortName != null && bookShortName.length() > 0 ? bookShortName : bookName;
    }

    public void setBookShortName(String bookShortName) {
        this.bookShortName = bookShortName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getEncrypted_flag() {
        return encrypted_flag;
    }

    public void setEncrypted_flag(int encrypted_flag) {
        this.encrypted_flag = encrypted_flag;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /** Size of the book's file in bytes; 0 when there is no file. */
    public long getLength() {
        if (bookPath == null) {
            return 0;
        }
        File file = new File(bookPath);
        return file.isFile() ? file.length() : 0;
    }
}

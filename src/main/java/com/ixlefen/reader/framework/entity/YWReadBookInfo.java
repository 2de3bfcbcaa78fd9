/*
 * Plain holder of a book's identity, file and format. The read type and the online flag are kept
 * in step: the setter of each one rewrites the other, and the five-argument constructor goes
 * through setBookReadType. The format checks compare the format string with the txt and epub
 * constants, ignoring case.
 */
package com.ixlefen.reader.framework.entity;

/** The book the reader engine opens: an online book read by chapters, or a local txt/epub file. */
public class YWReadBookInfo {
    public static final String FORMAT_TXT = "txt";
    public static final String FORMAT_EPUB = "epub";
    public static final int READ_TYPE_LOCAL = 1;
    public static final int READ_TYPE_ONLINE = 2;

    private String bookId;
    private String bookName;
    private String author;
    private String filePath;
    private String encoding;
    private long fileLength;
    /**
     * Defaults describe a local txt book, so a no-argument instance counts as a whole txt until
     * these are set.
     */
    private String bookFormatType = FORMAT_TXT;
    private int bookReadType = READ_TYPE_LOCAL;
    private boolean onlineBook;

    public YWReadBookInfo() {
    }

    public YWReadBookInfo(String bookId, String bookName, String filePath, String bookFormatType, int bookReadType) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.filePath = filePath;
        this.bookFormatType = bookFormatType;
        // Goes through the setter, not the field, so onlineBook follows the given type: 2 sets it
        // true, and 1 sets it false.
        setBookReadType(bookReadType);
    }

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
    public long getFileLength() { return fileLength; }
    public void setFileLength(long fileLength) { this.fileLength = fileLength; }
    public String getBookFormatType() { return bookFormatType; }
    public void setBookFormatType(String bookFormatType) { this.bookFormatType = bookFormatType; }
    public int getBookReadType() { return bookReadType; }

    public void setBookReadType(int bookReadType) {
        this.bookReadType = bookReadType;
        // Any value other than READ_TYPE_ONLINE, including an unknown one, counts as not online,
        // and bookReadType keeps the value as given.
        this.onlineBook = bookReadType == READ_TYPE_ONLINE;
    }

    public boolean isOnlineBook() { return onlineBook; }

    public void setOnlineBook(boolean onlineBook) {
        this.onlineBook = onlineBook;
        // Mapped back to one of the two constants, so after setOnlineBook(false) an earlier
        // unknown read type becomes 1.
        this.bookReadType = onlineBook ? READ_TYPE_ONLINE : READ_TYPE_LOCAL;
    }

    /**
     * A null format gives false, because equalsIgnoreCase is called on the constant, which accepts
     * null.
     */
    public boolean isTxtBook() { return FORMAT_TXT.equalsIgnoreCase(bookFormatType); }

    public boolean isEpubBook() { return FORMAT_EPUB.equalsIgnoreCase(bookFormatType); }

    /** A local txt read as one whole file, not by chapters. */
    public boolean isWholeTxt() { return isTxtBook() && !onlineBook; }

    @Override
    public String toString() {
        return "YWReadBookInfo{" + bookId + ", " + bookName + ", " + bookFormatType + ", online=" + onlineBook + "}";
    }
}

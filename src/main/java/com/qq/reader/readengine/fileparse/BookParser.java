package com.qq.reader.readengine.fileparse;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.readengine.model.QRBook;

/**
 * Reads a book's file into what the kernel lays out. A parser is opened once, is loaded when the
 * whole book is known, and is released when the reader closes the book.
 */
public abstract class BookParser {
    protected final QRBook book;
    protected volatile boolean opened;
    protected volatile boolean loaded;
    protected volatile boolean released;
    protected OnlineTag onlineSource;

    protected BookParser(QRBook book) {
        this.book = book;
    }

    public QRBook getBook() {
        return book;
    }

    public QRBook getBookInfo() {
        return book;
    }

    /** Opens and reads the book; false when the file can't be read. */
    public abstract boolean open();

    public boolean isOpened() {
        return opened;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** True once the parser is released (or never opened), so nothing can be read from it. */
    public boolean isFinished() {
        return released || !opened;
    }

    /** The online book the parser reads (chapter by chapter); null for a local file. */
    public OnlineTag getOnlineSource() {
        return onlineSource;
    }

    public void setOnlineSource(OnlineTag onlineSource) {
        this.onlineSource = onlineSource;
    }

    public void release() {
        released = true;
    }
}

/*
 * Base record for a book: name, author, cover URL, file path, saved reading offset, a free-form
 * extra string and the ISource it is read from. The name, cover and path setters turn null into an
 * empty string; setBookName and setAuthor return this so calls can be chained.
 */
package com.ixlefen.reader.engine.model;

import com.ixlefen.reader.engine.fileparse.ISource;

public abstract class Book implements Cloneable{
    protected String bookName = "";
    protected String coverUrl = "";
    protected long readOffset;
    protected String author = "";
    private ISource source;
    /**
     * Starts as null, unlike the other strings, so getPath returns null until setPath runs; after
     * that it is never null.
     */
    private String path = null;
    private String extra = "";

    public Book() {
    }

    public String getExtra() {
        return this.extra;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getPath() {
        return this.path;
    }

    public long getReadOffset() {
        return this.readOffset;
    }

    public ISource getSource() {
        return this.source;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl == null?"":coverUrl;
    }

    public Book setBookName(String bookName) {
        this.bookName = bookName == null?"":bookName;
        return this;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Book setAuthor(String author) {
        this.author = author;
        return this;
    }

    public void setPath(String path) {
        this.path = path == null?"":path;
    }

    public void setReadOffset(long readOffset) {
        this.readOffset = readOffset;
    }

    public void setSource(ISource source) {
        this.source = source;
    }

}

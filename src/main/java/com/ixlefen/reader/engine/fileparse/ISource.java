/*
 * Base for book sources: it holds the book that subclasses set, and each subclass reports its
 * availability.
 */
package com.ixlefen.reader.engine.fileparse;

import com.ixlefen.reader.engine.model.Book;

public abstract class ISource {
    protected Book book;

    public Book getBook() {
        return book;
    }

    public abstract boolean isAvailable();
}

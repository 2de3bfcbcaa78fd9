/*
 * Parses an EPUB through the context's parse engine using an online file provider, with the book
 * path fixed at construction.
 */
package com.ixlefen.reader.framework.fileparse.epub.parser;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider;
import com.ixlefen.reader.framework.controller.EngineContext;

import format.epub.common.book.IEPubBook;
import format.epub.common.bookmodel.XHtmlFileModelBuilder;

public class OnlineEPubBookParser extends EPubBookParser {

    private final IOnlineFileProvider fileProvider;

    private EngineContext engineContext2;

    public OnlineEPubBookParser() {
        super(null);
        // The no-argument constructor always throws, so instances must come from the
        // three-argument constructor.
        throw new ExceptionInInitializerError("已不支持此种构造方式");
    }

    public OnlineEPubBookParser(String bookName, @NonNull IOnlineFileProvider fileProvider, EngineContext engineContext) {
        super(engineContext);
        this.bookPath = bookName;
        this.fileProvider = fileProvider;
        this.engineContext2 = engineContext;
    }

    @Override
    protected IEPubBook parseBookInternal(String bookName, XHtmlFileModelBuilder.XHtmlPageCalculationListener listener) {
        // Passes the constructor's bookPath first and the parseBook argument second, so both names
        // reach the engine.
        return engineContext2.parseEngine.parseOnlineBook(bookPath, bookName, fileProvider, listener);
    }
}

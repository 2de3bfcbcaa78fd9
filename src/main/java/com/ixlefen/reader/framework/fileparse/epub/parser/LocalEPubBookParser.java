/*
 * Parses an EPUB from a local path by handing it to the context's parse engine.
 */
package com.ixlefen.reader.framework.fileparse.epub.parser;

import com.ixlefen.reader.framework.controller.EngineContext;

import format.epub.common.book.IEPubBook;
import format.epub.common.bookmodel.XHtmlFileModelBuilder;

public class LocalEPubBookParser extends EPubBookParser {

    public LocalEPubBookParser(EngineContext engineContext) {
        super(engineContext);
    }

    @Override
    protected IEPubBook parseBookInternal(String bookName, XHtmlFileModelBuilder.XHtmlPageCalculationListener listener) {
        // The fixed byte argument 2 is passed along with the path and listener, and the engine's
        // result is cast to IEPubBook.
        return (IEPubBook) engineContext.parseEngine.parseBook(bookName, (byte) 2, listener);
    }
}

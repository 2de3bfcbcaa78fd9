/*
 * Defines parsing of books from a local path, with or without a key, or from an online provider.
 * Each call may take an optional listener that receives page-calculation callbacks while XHTML is
 * built, and getChapter finds a chapter of an already parsed book by offset. release comes from
 * IReaderEngine.
 */
package com.ixlefen.reader.engine.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider;
import com.ixlefen.reader.engine.model.Book;
import com.ixlefen.reader.engine.model.Chapter;

import format.epub.common.book.EPubBook;
import format.epub.common.bookmodel.XHtmlFileModelBuilder;

/**
 * book parse engine
 *
 */
public interface IParseEngine extends IReaderEngine {

    <T extends Book> T parseBook(@NonNull String filePath,
                                 byte type,
                                 @Nullable XHtmlFileModelBuilder.XHtmlPageCalculationListener listener);

    <T extends Book> T parseBookWithKey(@NonNull String filePath,
                                        byte type,
                                        @Nullable String key,
                                        @Nullable XHtmlFileModelBuilder.XHtmlPageCalculationListener listener);

    EPubBook parseOnlineBook(String bookId,
                             String path,
                             IOnlineFileProvider onlineFileProvider,
                             @Nullable XHtmlFileModelBuilder.XHtmlPageCalculationListener listener);

    <T extends Chapter> T getChapter(@NonNull Book book, long offset);
}

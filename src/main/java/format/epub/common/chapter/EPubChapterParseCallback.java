/*
 * Callback contract: acceptBook answers whether a book is taken, and onChaptersParsed receives a
 * chapter list.
 */
package format.epub.common.chapter;

import format.epub.common.book.IEPubBook;

import java.util.List;

public interface EPubChapterParseCallback {
    boolean acceptBook(IEPubBook iBook);

    void onChaptersParsed(List<EPubChapter> chapterList);
}

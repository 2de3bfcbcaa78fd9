/*
 * Builds the HtmlFileProvider for a book from its numeric type and gives the online variant its
 * file URL source.
 */
package format.epub.common.bookmodel;

import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider;

import format.epub.common.book.IEPubBook;

public class HtmlFileProviderGenerator {

    // bookType：2 为本地，1 为在线
    public static HtmlFileProvider create(IEPubBook book, int bookType, IOnlineFileProvider onlineFileProvider) {
        HtmlFileProvider htmlFileProvider = null;
        if (bookType == 2) {
            htmlFileProvider = new LocalHtmlFileProvider(book);
        } else if (bookType == 1) {
            OnlineHtmlFileProvider onlineHtmlFileProvider = new OnlineHtmlFileProvider(book);
            onlineHtmlFileProvider.setOnlineFileProvider(onlineFileProvider);
            htmlFileProvider = onlineHtmlFileProvider;
        }

        // Null for any type other than 1 or 2, so callers must check the result.
        return htmlFileProvider;
    }
}

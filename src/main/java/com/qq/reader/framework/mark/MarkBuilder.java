/*
 * Returns the stored bookmark for a book id when the bookmark database already has one; otherwise
 * it builds a new mark from download info. The parsed download info decides the kind: a full
 * hard-cover result yields a DownloadMark, and any other result yields a LocalMark. Both kinds
 * then get the same name, id, author and download info.
 */
package com.qq.reader.framework.mark;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.common.bean.HardCoverChecker;

public class MarkBuilder {
    /**
     * Delegates with a read time of -1.
     */
    public static Mark create(long bookId,
            String bookName, String authorName, String _downloadInfo) {
        return buildMark(bookId,bookName, authorName, _downloadInfo, -1L);
    }
    public static Mark buildMark(long bookId,
            String bookName, String authorName, String _downloadInfo, long readTime){
        // The lookup uses the decimal string of bookId, the same form that setId writes below.
        Mark mark = BookmarkHandle.getInstance().getMarkById(String.valueOf(bookId));
        if (mark != null){
            return mark;
        }
        try {
            // With null or empty download info nothing is built, and the null from the lookup is
            // returned.
            if (_downloadInfo != null && _downloadInfo.length() > 0) {
                HardCoverChecker _currentHardCoverList = new HardCoverChecker();
                _currentHardCoverList.parseData(_downloadInfo);
                if (_currentHardCoverList.isFullHardCover()) {
                    mark = new DownloadMark(bookId);
                } else {
                    // The book name is passed along with the literal values "", 0L, 4 and false.
                    mark = new LocalMark(bookName, "", 0L, 4,
                            false);
                }
                mark.setBookName(bookName);
                mark.setBookId(bookId);
                mark.setId(String.valueOf(bookId));
                mark.setAuthor(authorName);
                mark.setDownloadInfo(_downloadInfo);
            }
        }catch (Exception e){
            // Any exception while parsing or building is logged at debug level and makes the
            // result null, so callers must handle null.
            Logger.d("MarkBuilder",e.toString());
            return null;
        }
        return mark;
    }
}

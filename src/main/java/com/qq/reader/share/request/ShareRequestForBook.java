package com.qq.reader.share.request;

import android.content.Context;

import com.qq.reader.share.ShareDataLoader;
import com.qq.reader.share.dft.DefaultShareRequestForBook;

/**
 * Default book sharing joined with ShareDataLoader; adds nothing itself.
 */
public class ShareRequestForBook extends DefaultShareRequestForBook implements ShareDataLoader {

    public ShareRequestForBook(Context context) {
        super(context);
    }

    /** The book id: the book request keeps it as its title (see DefaultShareRequestForBook). */
    public String getBookId() {
        return getTitle();
    }

    public ShareRequestForBook setBookId(String bookId) {
        setTitle(bookId);
        return this;
    }

    /** The book's name: the book request keeps it as its source name (DefaultShareRequestForBook.parseData). */
    public ShareRequestForBook setBookTitle(String bookTitle) {
        setSourceName(bookTitle);
        return this;
    }
}

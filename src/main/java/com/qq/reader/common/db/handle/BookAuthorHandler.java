package com.qq.reader.common.db.handle;

import android.os.Handler;
import android.text.TextUtils;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * The author of each online book as the reading screen learns it when it builds the book
 * (preferences "BOOKAUTHOR", key: the book id). queryAuthor keeps a new author id and hands the
 * author id of the book to the screen's handler (MSG_AUTHOR, obj the author id), for its end page.
 */
public class BookAuthorHandler {
    public static final int MSG_AUTHOR = 21302;
    private static final String PREFS = "BOOKAUTHOR";

    public static void queryAuthor(String bookId, String authorId, Handler handler) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        String known = KVStorage.getPreferences(PREFS).getString(bookId, "");
        if (!TextUtils.isEmpty(authorId) && !authorId.equals(known)) {
            KVStorage.apply(KVStorage.getEditor(PREFS).putString(bookId, authorId));
            known = authorId;
        }
        if (handler != null && !TextUtils.isEmpty(known)) {
            handler.obtainMessage(MSG_AUTHOR, known).sendToTarget();
        }
    }
}

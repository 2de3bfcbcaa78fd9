package com.qq.reader.common.db.handle;

import android.os.Handler;

import com.ixlefen.component.kvstorage.KVStorage;
import com.qq.reader.appconfig.Config;

/**
 * Keeps the reading style chosen while a book is open as that book's style (preferences
 * "READSTYLESYNC", key: the book id, with the time of the change), for the cloud sync of reading
 * settings to pick up. The caller's handler is the screen's; nothing is posted to it.
 */
public class ReadStyleSyncer {
    private static final String PREFS = "READSTYLESYNC";

    public static void sync(String bookId, Handler handler) {
        if (bookId == null) {
            return;
        }
        int style = Config.ReadConfig.getReadingStyle(null);
        KVStorage.apply(KVStorage.getEditor(PREFS).putInt(bookId, style).putLong(bookId + "_time",
                System.currentTimeMillis()));
    }
}

package com.qq.reader.module.readpage.business.importlocalbook.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.ixlefen.component.kvstorage.KVStorage;
import com.qq.reader.component.logger.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the local (imported) books the reader has taken in, keyed by the MD5 of the book file: a book is
 * imported once, with the time of its import kept in the "IMPORT_LOCAL_BOOK" preferences, off the main
 * thread; the reader's handler runs nothing for it.
 */
public class ImportLocalBookManager extends KVStorage {

    private static final String TAG = "ImportLocalBookManager";

    private static final String NAME = "IMPORT_LOCAL_BOOK";

    private static final ImportLocalBookManager INSTANCE = new ImportLocalBookManager();

    private final Set<String> importing = new HashSet<>();

    private ImportLocalBookManager() {
    }

    public static ImportLocalBookManager getInstance() {
        return INSTANCE;
    }

    /** Whether the book file with this MD5 was imported. */
    public boolean isImported(String digest) {
        return !TextUtils.isEmpty(digest) && getPreferences(NAME).getLong(digest, 0L) > 0L;
    }

    /** Imports the book file with this MD5 once; a running or finished import of it is not repeated. */
    public void importBook(final String digest, Handler handler) {
        if (TextUtils.isEmpty(digest) || isImported(digest)) {
            return;
        }
        synchronized (importing) {
            if (!importing.add(digest)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save(getEditor(NAME).putLong(digest, System.currentTimeMillis()));
                    Logger.i(TAG, "imported local book " + digest);
                } finally {
                    synchronized (importing) {
                        importing.remove(digest);
                    }
                }
            }
        }, "import-local-book").start();
    }
}

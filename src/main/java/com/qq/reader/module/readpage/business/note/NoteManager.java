package com.qq.reader.module.readpage.business.note;

import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.model.QRBook;
import com.xx.reader.bookshelf.model.Mark;

/**
 * Loads the notes of the book the reader opens (the cloud's, as the {@link NoteCenter} holds them) for the
 * reader's pages, and lets them go when the reader closes.
 */
public class NoteManager {

    private static final NoteManager INSTANCE = new NoteManager();

    private volatile long loadedBookId;

    private NoteManager() {
    }

    public static NoteManager getInstance() {
        return INSTANCE;
    }

    /** The note key (see {@link NoteSyncManager#bookKey}) of the book whose notes were loaded last, 0 when none. */
    public long getLoadedBookId() {
        return loadedBookId;
    }

    /**
     * Loads the book's notes for its pages: when the center holds none yet they are read from the book's
     * note cache, then each note is marked with its chapter. Runs off the main thread.
     */
    public void loadNotes(BookCore bookCore, QRBook book, Mark[] chapterMarks, int bookType) {
        QRBook b = book != null ? book : (bookCore != null ? bookCore.getBook() : null);
        if (b == null) {
            return;
        }
        long key = NoteSyncManager.bookKey(b.getBookNetId(), b.getBookPath());
        if (key == 0) {
            return;
        }
        if (NoteCenter.getInstance().getNotes(key).isEmpty()) {
            NoteSyncManager.getInstance().loadNoteCache(b.getBookPath(), b.getBookNetId());
        }
        NoteSyncManager.getInstance().attachNoteMarks(bookCore, b, chapterMarks, bookType);
        loadedBookId = key;
    }

    /** Lets the loaded book's notes go. */
    public void release() {
        long bookId = loadedBookId;
        loadedBookId = 0;
        if (bookId != 0) {
            NoteCenter.getInstance().clear(bookId);
        }
    }
}

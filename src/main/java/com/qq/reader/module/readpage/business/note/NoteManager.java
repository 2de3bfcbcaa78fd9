package com.qq.reader.module.readpage.business.note;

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

    /** The net id of the book whose notes were loaded last, 0 when none. */
    public long getLoadedBookId() {
        return loadedBookId;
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

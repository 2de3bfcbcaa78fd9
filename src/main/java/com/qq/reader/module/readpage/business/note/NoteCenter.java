package com.qq.reader.module.readpage.business.note;

import com.qq.reader.module.readpage.business.note.sync.NoteSyncListener;
import com.qq.reader.readengine.model.NoteData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notes of the books the reader has open, by book id, as the cloud sync brought them: a synced note
 * replaces the one with the same paragraph-comment id, a new one is added.
 */
public class NoteCenter {

    /** Hears the note syncs the center takes in. */
    public interface Callback extends NoteSyncListener {
    }

    private static final NoteCenter INSTANCE = new NoteCenter();

    private final Map<Long, List<NoteData>> notes = new HashMap<>();

    private NoteCenter() {
    }

    public static NoteCenter getInstance() {
        return INSTANCE;
    }

    public synchronized List<NoteData> getNotes(long bookId) {
        List<NoteData> list = notes.get(bookId);
        return list == null ? Collections.<NoteData>emptyList() : new ArrayList<>(list);
    }

    /** Takes in synced notes of a book; returns those that were new or changed. */
    public synchronized List<NoteData> merge(long bookId, List<NoteData> synced) {
        List<NoteData> list = notes.get(bookId);
        if (list == null) {
            list = new ArrayList<>();
            notes.put(bookId, list);
        }
        List<NoteData> modified = new ArrayList<>();
        if (synced == null) {
            return modified;
        }
        for (NoteData note : synced) {
            int at = indexOf(list, note);
            if (at >= 0) {
                list.set(at, note);
            } else {
                list.add(note);
            }
            modified.add(note);
        }
        return modified;
    }

    private static int indexOf(List<NoteData> list, NoteData note) {
        for (int i = 0; i < list.size(); i++) {
            NoteData n = list.get(i);
            if (note.getParaCommentId() != 0 && n.getParaCommentId() == note.getParaCommentId()) {
                return i;
            }
            if (note.getParaCommentId() == 0 && n.getStartChapter() == note.getStartChapter()
                    && n.getStartOffset() == note.getStartOffset() && n.getEndOffset() == note.getEndOffset()) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void clear(long bookId) {
        notes.remove(bookId);
    }

    public synchronized void clearAll() {
        notes.clear();
    }
}

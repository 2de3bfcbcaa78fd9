package com.qq.reader.module.readpage.business.note.sync;

import com.qq.reader.readengine.model.NoteData;

import java.util.List;

/**
 * Hears a sync of a book's notes with the cloud: the notes the sync added or changed, then the end of the
 * sync (also when it failed).
 */
public interface NoteSyncListener {

    void onNotesSynced(List<NoteData> modify);

    void onSyncFinished();
}

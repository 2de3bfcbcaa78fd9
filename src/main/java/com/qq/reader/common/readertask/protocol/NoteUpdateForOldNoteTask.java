/*
 * Builds a request that refreshes the paragraph-comment data of an old note. The URL carries the
 * note's paragraph comment id, start and end uuids, start and end offsets, and paragraph offset.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.readengine.model.NoteData;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 用于刷新旧的笔记的段评数据信息的接口
 */
public class NoteUpdateForOldNoteTask extends ReaderProtocolJSONTask {
    private NoteData mNote;
    public NoteUpdateForOldNoteTask(NoteData noteData, NetTaskListener listener) {
        super(listener);
        mNote = noteData;
        // noteData must be non-null because its getters are called here. Each value is appended as
        // is, with no encoding.
        mUrl = AppUrlConfig.Note.UPDATE_OLD_NOTE_URL
                + "paraCmtId=" + mNote.getParaCommentId()
                + "&startUuid=" + mNote.getStartUuid()
                + "&endUuid=" + mNote.getEndUuid()
                + "&startOffset=" + mNote.getStartOffset()
                + "&endOffset=" + mNote.getEndOffset()
                + "&paragraphOffset=" + mNote.getParagraphOffset();
    }

}

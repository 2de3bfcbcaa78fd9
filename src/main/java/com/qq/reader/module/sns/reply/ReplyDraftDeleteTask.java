/*
 * Deletes one stored draft through ChapterCommentHandler.deleteDraft, keyed by the draft's user,
 * book and chapter plus the reply id passed in.
 */
package com.qq.reader.module.sns.reply;

import com.qq.reader.common.db.handle.ChapterCommentHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

class ReplyDraftDeleteTask extends ReaderDBTask {
    final ChapterCommentDraft draft;
    final String id;

    ReplyDraftDeleteTask(ChapterCommentDraft draft, String replyId) {
        this.draft = draft;
        this.id = replyId;
    }

    @Override
    public void run() {
        ChapterCommentHandler handler = ChapterCommentHandler.getInstance();
        // The draft only supplies key parts, and its fields are read when run executes.
        handler.deleteDraft(this.draft.userId, this.draft.bookId, this.draft.chapterId, this.id);
    }
}

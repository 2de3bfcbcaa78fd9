package com.qq.reader.module.sns.reply;

import com.qq.reader.common.db.handle.ChapterCommentHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

/**
 * Deletes the draft for the draft's user, book and chapter under the given reply id.
 */
class ChapterCommentDraft$4 extends ReaderDBTask {
    final ChapterCommentDraft this$0;
    final String id;

    ChapterCommentDraft$4(ChapterCommentDraft draft, String replyId) {
        this$0 = draft;
        this.id = replyId;
    }

    @Override
    public void run() {
        ChapterCommentHandler handler = ChapterCommentHandler.getInstance();
        // The draft's fields are read when the task runs, not when it is queued.
        handler.deleteDraft(this.this$0.userId, this.this$0.bookId, this.this$0.chapterId, this.id);
    }
}

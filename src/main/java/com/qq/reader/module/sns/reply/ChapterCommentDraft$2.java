package com.qq.reader.module.sns.reply;

import com.qq.reader.common.db.handle.ChapterCommentHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

/**
 * Deletes one draft, keyed by the draft's user, book and chapter plus the given root id.
 */
class ChapterCommentDraft$2 extends ReaderDBTask {
    final ChapterCommentDraft this$0;
    final String rootId;

    ChapterCommentDraft$2(ChapterCommentDraft draft, String replyId) {
        this$0 = draft;
        this.rootId = replyId;
    }

    @Override
    public void run() {
        ChapterCommentHandler handler = ChapterCommentHandler.getInstance();
        // The draft's fields are read when the task runs, not when it is queued.
        handler.deleteDraft(this.this$0.userId, this.this$0.bookId, this.this$0.chapterId, this.rootId);
    }
}

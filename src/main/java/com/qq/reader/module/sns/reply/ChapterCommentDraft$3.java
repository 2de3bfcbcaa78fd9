package com.qq.reader.module.sns.reply;

import com.qq.reader.common.db.handle.ChapterCommentHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.Date;

/**
 * Saves reply content as a draft for the draft's user, book and chapter under the given reply id.
 */
class ChapterCommentDraft$3 extends ReaderDBTask {
    final ChapterCommentDraft this$0;
    final String id;
    final String val$replyContent;

    ChapterCommentDraft$3(ChapterCommentDraft draft, String replyId, String content) {
        this$0 = draft;
        this.id = replyId;
        this.val$replyContent = content;
    }

    @Override
    public void run() {
        ChapterCommentHandler handler = ChapterCommentHandler.getInstance();
        ChapterCommentDraft draft = this.this$0;
        // The timestamp is taken when the task runs, not when the task was created.
        handler.insertOrUpdate(draft.userId, draft.bookId, draft.chapterId, this.id, this.val$replyContent, new Date());
    }
}

/*
 * Saves reply text as a draft through ChapterCommentHandler.insertOrUpdate, keyed by the draft's
 * user, book and chapter plus the reply id passed in.
 */
package com.qq.reader.module.sns.reply;

import com.qq.reader.common.db.handle.ChapterCommentHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.Date;

class DraftSaveTask extends ReaderDBTask {
    final ChapterCommentDraft draft;
    final String id;
    final String replyContent;

    DraftSaveTask(ChapterCommentDraft draft, String replyId, String content) {
        this.draft = draft;
        this.id = replyId;
        this.replyContent = content;
    }

    @Override
    public void run() {
        ChapterCommentHandler handler = ChapterCommentHandler.getInstance();
        ChapterCommentDraft draft = this.draft;
        // The new Date records when the task runs, not when it was built, and the draft's key
        // fields are also read only at run time.
        handler.insertOrUpdate(draft.userId, draft.bookId, draft.chapterId, this.id, this.replyContent, new Date());
    }
}

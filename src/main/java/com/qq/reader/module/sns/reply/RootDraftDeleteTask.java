/*
 * Deletes the stored draft keyed by the draft's user, book and chapter plus the id held as rootId,
 * through the same deleteDraft call as ReplyDraftDeleteTask.
 */
package com.qq.reader.module.sns.reply;

import com.qq.reader.common.db.handle.ChapterCommentHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

class RootDraftDeleteTask extends ReaderDBTask {
    final ChapterCommentDraft draft;
    final String rootId;

    RootDraftDeleteTask(ChapterCommentDraft draft, String replyId) {
        this.draft = draft;
        this.rootId = replyId;
    }

    @Override
    public void run() {
        ChapterCommentHandler handler = ChapterCommentHandler.getInstance();
        handler.deleteDraft(this.draft.userId, this.draft.bookId, this.draft.chapterId, this.rootId);
    }
}

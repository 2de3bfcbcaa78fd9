/*
 * Refills a draft's cachedReplies from ChapterCommentHandler's query for the draft's user and the
 * given book and chapter, then sends an empty message to a main-looper Handler.
 */
package com.qq.reader.module.sns.reply;

import android.os.Handler;
import android.os.Looper;

import com.qq.reader.common.db.handle.ChapterCommentHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

class ChapterDraftsLoadTask extends ReaderDBTask {
    final ChapterCommentDraft draft;
    final String bid;
    final String cid;

    ChapterDraftsLoadTask(ChapterCommentDraft draft, String bookId, String chapterId) {
        this.draft = draft;
        bid = bookId;
        this.cid = chapterId;
    }

    @Override
    public void run() {
        // Clearing first makes the list hold only the query result, and it is changed in place
        // rather than replaced.
        this.draft.cachedReplies.clear();
        this.draft.cachedReplies.addAll(ChapterCommentHandler.getInstance().queryCurrentChapter(this.draft.userId, bid, this.cid));
        new Handler(Looper.getMainLooper()).sendEmptyMessage(6000022);
    }
}

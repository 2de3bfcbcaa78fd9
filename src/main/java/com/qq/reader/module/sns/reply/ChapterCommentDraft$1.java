package com.qq.reader.module.sns.reply;

import android.os.Handler;
import android.os.Looper;

import com.qq.reader.common.db.handle.ChapterCommentHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

/**
 * Loads the user's saved drafts for the given book and chapter into the draft's cache.
 */
class ChapterCommentDraft$1 extends ReaderDBTask {
    final ChapterCommentDraft this$0;
    final String bid;
    final String cid;

    ChapterCommentDraft$1(ChapterCommentDraft draft, String bookId, String chapterId) {
        this$0 = draft;
        bid = bookId;
        this.cid = chapterId;
    }

    @Override
    public void run() {
        // Clearing first keeps only the latest query result, never entries from an earlier book or
        // chapter.
        this.this$0.cachedReplies.clear();
        // Uses the draft's own userId but the book and chapter passed in, not the draft's fields.
        this.this$0.cachedReplies.addAll(ChapterCommentHandler.getInstance().queryCurrentChapter(this.this$0.userId, bid, this.cid));
        new Handler(Looper.getMainLooper()).sendEmptyMessage(6000022);
    }
}

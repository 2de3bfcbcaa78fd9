package com.qq.reader.module.sns.chaptercomment.manager;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * Chapter comments of the older reading page: remembers the books and chapters whose comment
 * area the server closed (kept in the "CHAPTER_COMMENT" preferences), so the page opens the
 * chapter comment screen without its comment tab there. A chapter id of 0 or less stands for
 * the whole book.
 */
public class ChapterCommentManager {

    private static final String SP_NAME = "CHAPTER_COMMENT";

    private static volatile ChapterCommentManager instance;

    public static ChapterCommentManager getInstance() {
        if (instance == null) {
            synchronized (ChapterCommentManager.class) {
                if (instance == null) {
                    instance = new ChapterCommentManager();
                }
            }
        }
        return instance;
    }

    /** Closed for the whole book, or for this chapter of it. */
    public boolean isCommentDisabled(long bookId, long chapterId) {
        if (KVStorage.getPreferences(SP_NAME).getBoolean(key(bookId, 0), false)) {
            return true;
        }
        return chapterId > 0 && KVStorage.getPreferences(SP_NAME).getBoolean(key(bookId, chapterId), false);
    }

    /** Records the server's answer that comments of the book (chapterId <= 0) or chapter are closed or open. */
    public void setCommentDisabled(long bookId, long chapterId, boolean disabled) {
        String key = key(bookId, chapterId);
        if (disabled) {
            KVStorage.apply(KVStorage.getEditor(SP_NAME).putBoolean(key, true));
        } else {
            KVStorage.apply(KVStorage.getEditor(SP_NAME).remove(key));
        }
    }

    private static String key(long bookId, long chapterId) {
        return "disabled_" + bookId + "_" + Math.max(chapterId, 0);
    }
}

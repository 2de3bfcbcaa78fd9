package com.ixlefen.reader.framework.callback;

import com.ixlefen.reader.framework.entity.ChapterContentItem;

/** Result of loading a chapter's content through the chapter manager. */
public interface GetChapterContentCallBack {

    /** Loading starts. */
    default void onStart() {
    }

    /** The content is there; fromCache is true when it was read from a local file. */
    void onSuccess(ChapterContentItem item, long chapterId, boolean fromCache);

    /** Loading failed; extra carries what the error needs (buy info and the like). */
    void onError(int code, String msg, Object extra, long chapterId);

    /** Called after success or error. */
    default void onComplete() {
    }
}

/*
 * Gives a chapter manager with no chapters. The count is zero, the item list is empty and newly
 * created on each call, and lookups return null. Neighbour queries return NO_CHAPTER_ID, and
 * content loading does nothing, so its callback is never invoked. Chapter names come from
 * getChapterItem, so a subclass that overrides only that lookup also gets real names.
 */
package com.ixlefen.reader.framework.manager.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.model.Chapter;
import com.ixlefen.reader.framework.callback.GetChapterContentCallBack;
import com.ixlefen.reader.framework.entity.ChapterItem;
import com.ixlefen.reader.framework.manager.IChapterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认方法，方便集成方接入
 */
public class DefaultChapterManager extends IChapterManager {

    @Override
    public int getChapterCount() {
        return 0;
    }

    @NonNull
    @Override
    public List<? extends ChapterItem> getChapterItems() {
        return new ArrayList<>();
    }

    @Nullable
    @Override
    public ChapterItem getChapterItem(long chapterId) {
        return null;
    }

    @NonNull
    @Override
    public String getChapterName(long chapterId) {
        // Falls back to an empty string when the lookup finds nothing, which keeps the non-null
        // contract; with this class's own lookup, that is every call.
        ChapterItem chapter = getChapterItem(chapterId);
        if (chapter != null) {
            return chapter.getChapterName();
        }
        return "";
    }

    @Override
    public long getPreviousChapterId(long chapterId) {
        return NO_CHAPTER_ID;
    }

    @Override
    public long getNextChapterId(long chapterId) {
        return NO_CHAPTER_ID;
    }

    @Override
    public int compareChapterIds(long chapterId1, long chapterId2) {
        // Orders ids by their numeric value; for example, 7 against 3 gives a positive result,
        // meaning the first comes later.
        return Long.compare(chapterId1, chapterId2);
    }

    @Override
    public void loadChapterContent(long chapterId, boolean jump, GetChapterContentCallBack callBack) {

    }
}

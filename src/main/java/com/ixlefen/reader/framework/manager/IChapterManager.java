/*
 * Base for the source of a book's chapters: subclasses look up chapter items, names and counts by
 * id, give the previous and next id for navigation, and load content asynchronously through a
 * GetChapterContentCallBack. NO_CHAPTER_ID is the sentinel id, -10001, meaning no chapter. Update
 * listeners are held as weak references in a concurrent queue, so registering a listener does not
 * keep it alive, and the queue can be added to and iterated from different threads.
 */
package com.ixlefen.reader.framework.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.framework.callback.GetChapterContentCallBack;
import com.ixlefen.reader.framework.entity.ChapterItem;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 章节管理基类
 */
public abstract class IChapterManager {

    /**
     * 表示没有章节的id
     */
    public static long NO_CHAPTER_ID = -10001L;

    /**
     * 章节信息更新监听
     */
    protected final Queue<WeakReference<OnChapterInfoUpdateListener>> chapterInfoListeners = new ConcurrentLinkedQueue<>();

    /**
     * 更新到管理者
     *
     * @param chapterItems 章节列表
     */
    public void setChapterItems(List<? extends ChapterItem> chapterItems) {
    }

    /**
     * 比较两个章节id
     */
    public abstract int compareChapterIds(long id, long result);

    /**
     * 调用获取章节内容的方法
     *
     * @param chapterId    章节id
     * @param isPurchase   是否购买
     * @param callBack     获取章节回调
     */
    public abstract void loadChapterContent(long chapterId, boolean isPurchase, GetChapterContentCallBack callBack);

    /**
     * 得到章节目录项
     */
    @Nullable
    public abstract ChapterItem getChapterItem(long chapterId);

    /**
     * 得到章节总数数量
     */
    public abstract int getChapterCount();

    /**
     * 得到章节列表
     */
    @NonNull
    public abstract List<? extends ChapterItem> getChapterItems();

    /**
     * 得到章节的名字
     *
     * @param chapterId
     */
    @NonNull
    public abstract String getChapterName(long chapterId);

    /**
     * 得到额外重要数据  (默认是null)
     *
     * @return List<Object>
     */
    @Nullable
    public List<Object> getChapterExtras() {
        // Subclasses with no chapter-level extras can keep this default; callers must handle null.
        return null;
    }

    /**
     * 得到额外重要数据  (默认是null)
     *
     * @return List<Object>
     */
    @Nullable
    public List<Object> getCatalogExtras() {
        // Returns null by default, like getChapterExtras, so callers must check before use.
        return null;
    }

    /**
     * 得到前一章id
     *
     * @param currId
     */
    public abstract long getPreviousChapterId(long currId);

    /**
     * 得到下一章id
     *
     * @param currId
     */
    public abstract long getNextChapterId(long currId);

    /**
     * 章节信息更新监听
     */
    public interface OnChapterInfoUpdateListener {
    }

}

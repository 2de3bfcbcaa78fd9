/*
 * Keeps bookshelf categories in memory as a name-keyed map plus a list that hold the same objects,
 * filled once by initCache. Every other method dereferences these two structures, so initCache
 * must first have run with a non-null list. Adding a category updates both structures at once and
 * queues a database save on the reader task handler. Renames, removals, ids, sort indexes and
 * operation times change only the in-memory objects here.
 */
package com.qq.reader.common.db.handle;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookshelf.model.BookShelfBookCategory;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BookCategoryCacheHandle {
    private Map<String, BookShelfBookCategory> cache;
    private List<BookShelfBookCategory> cacheList;
    /**
     * Set only after a non-null list has been loaded; a null list leaves it false, so a later call
     * can still fill the cache.
     */
    private volatile boolean initialized = false;

    public BookCategoryCacheHandle() {
    }

    public void initCache(List<BookShelfBookCategory> categoryList) {

        if (initialized)
            return;

        if (categoryList != null) {
            int len = categoryList.size();
            // Synchronized wrappers guard each single map or list call, which matters since
            // initCache, the getters, setLatestOperateTime and setSortIndex run without this
            // object's lock.
            cache = Collections.synchronizedMap(new HashMap<String, BookShelfBookCategory>(len));
            cacheList = Collections.synchronizedList(new ArrayList<BookShelfBookCategory>(len));
            for (final BookShelfBookCategory besrcCategory : categoryList) {
                cacheList.add(besrcCategory);
                // With duplicate names the later category wins in the map while both stay in the
                // list, e.g. two entries named "A" give a map size of 1 and a list size of 2.
                cache.put(besrcCategory.getName(), besrcCategory);
            }
            initialized = true;
            Logger.d("BookCategoryCacheHandle", "书架组的缓存 init mCache " + cache.size() + " mCache " + cache + " mCacheList "
                    + cacheList.size());
        }
    }

    /**
     * Returns a fresh copy, so callers can iterate or change it without altering the cached list.
     */
    public List<BookShelfBookCategory> getCacheList() {
        List<BookShelfBookCategory> categories = new ArrayList<BookShelfBookCategory>();
        categories.addAll(cacheList);
        return categories;
    }

    /**
     * Unlike getCacheList, this hands out the live map itself.
     */
    public Map<String, BookShelfBookCategory> getCache() {

        return cache;
    }

    /**
     * 添加分组到缓存
     */
    public synchronized void addCategoryToCache(final BookShelfBookCategory saveCategory) {

        if (saveCategory == null) {
            return;
        }
        Logger.d("BookCategoryCacheHandle", "书架组的缓存 添加组 begin addBookCategoryWithCache mCache " + cache.size() + " mCacheList "
                + cacheList.size() + saveCategory.toString());
        // An existing category of that name is dropped from the list first, so the list does not
        // end up holding two objects for one name; the replacement goes to the list's end.
        if (cache.containsKey(saveCategory.getName())) {
            BookShelfBookCategory beshBookCategoryTemp = cache.get(saveCategory.getName());
            cacheList.remove(beshBookCategoryTemp);
        }
        cache.put(saveCategory.getName(), saveCategory);
        cacheList.add(saveCategory);
        Logger.d("BookCategoryCacheHandle", "书架组的缓存 添加组 end addBookCategoryWithCache mCache " + cache.size() + " mCacheList "
                + cacheList.size());
        // The cache is already updated before this task runs, so readers see the new category
        // before it is persisted.
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                BookmarkHandle.getInstance().saveBookCategory(saveCategory);
            }
        });
    }

    /**
     * Memory only: no database task is queued here.
     */
    public synchronized void removeCategoryFromCache(final String categoryName) {
        if (TextUtils.isEmpty(categoryName)) {
            return;
        }
        if (cache.containsKey(categoryName)) {
            BookShelfBookCategory category = cache.remove(categoryName);
            cacheList.remove(category);
        }
    }

    /**
     * 刷新变量并存入缓存 更新分组的名字
     *
     * @param oldName 原分组名字
     * @param newName 新分组名字
     */
    public synchronized void renameCategory(final String oldName, final String newName) {

        // A missing or empty old name changes nothing. The list keeps the same object at the same
        // position, so it shows the new name too; only the map key is moved.
        BookShelfBookCategory bookShelfBookCategory = null;
        if (!TextUtils.isEmpty(oldName) && cache.containsKey(oldName)) {
            bookShelfBookCategory = cache.remove(oldName);
        }
        if (bookShelfBookCategory != null) {
            bookShelfBookCategory.setCategoryName(newName);
            cache.put(newName,bookShelfBookCategory);
        }
        Logger.d("BookCategoryCacheHandle", "书架组的缓存 刷新组名字addBookCategoryWithCache end mCache " + cache.size() + " mCacheList "
                                            + cacheList.size() + " newName " + newName + " oldName " + oldName);
    }

    /**
     * 刷新操作时间
     *
     * @param categoryName 分组名字
     * @param operationTime 操作时间
     */
    public synchronized void updateOperateTime(final String categoryName, final long operationTime) {

        BookShelfBookCategory bookShelfBookCategory = cache.get(categoryName);
        // Only moves the time forward: with a stored time of 100, a call with 90 is ignored and
        // one with 120 sets 120.
        if (bookShelfBookCategory != null && bookShelfBookCategory.getLatestOperateTime() < operationTime) {
            Logger.i("BookCategoryCacheHandle", "书架组的缓存 刷新操作时间 updateCacheCategoryOperationTime operationTime " + operationTime
                    + ",bookShelfBookCategory:" + bookShelfBookCategory.getLatestOperateTime());
            bookShelfBookCategory.setLatestOperateTime(operationTime);
        }
    }
    public synchronized void updateCategoryId(final long categoryId, String categoryName) {
        BookShelfBookCategory bookShelfBookCategory = cache.get(categoryName);
        if (bookShelfBookCategory != null) {
            // The numeric id is stored as its decimal string, e.g. 42 becomes "42".
            bookShelfBookCategory.setId("" + categoryId);
        }
        Logger.d("BookCategoryCacheHandle", "书架组的缓存 刷新组的id updateCacheCategoryId mCache " + cache.size() + " mCacheList " + cacheList.size()
                + " categoryName " + categoryName + " id " + categoryId);
    }

    /**
     * Unlike updateOperateTime, this overwrites the time even when it is older.
     */
    public void setLatestOperateTime(String categoryName, long latestOperateTime){
        BookShelfBookCategory bookShelfBookCategory = cache.get(categoryName);
        if (bookShelfBookCategory != null) {
            bookShelfBookCategory.setLatestOperateTime(latestOperateTime);
        }
    }

    /**
     * 更新缓存分组的sortIndex
     *
     * @param categoryName 分组的名字
     */
    public void setSortIndex(String categoryName, int sortIndex) {

        // Changes only the cached object; nothing is written to the database here.
        BookShelfBookCategory bookShelfBookCategory = cache.get(categoryName);
        if (bookShelfBookCategory != null) {
            bookShelfBookCategory.setSortIndex(sortIndex);
        }
        Logger.d("BookCategoryCacheHandle", "书架组的缓存 updateCacheCategorySortIndex mCache " + cache.size() + " mCacheList "
                + cacheList.size() + " categoryName " + categoryName);
    }
}

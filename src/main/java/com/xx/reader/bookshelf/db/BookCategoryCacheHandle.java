/*
 * Keeps an in-memory copy of the bookshelf's groups (categories) as a name-keyed map plus an
 * ordered list, both filled once by initCache from a caller-supplied list. initCache must run
 * before any other method, because the map and list are null until then. The update methods change
 * the cached category objects in place. Only addCategory also queues a database write, through
 * ReaderTaskHandler and BookmarkHandle, so the cache already shows the change before that write
 * runs.
 */
package com.xx.reader.bookshelf.db;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架分组的缓存管理
 */

class BookCategoryCacheHandle {


    /**
     * Keyed by category name, so it holds one entry per name; the values are the same objects that
     * cacheList holds.
     */
    private Map<String, BookShelfBookCategory> cacheMap;//cached all bookCategory of bookShelf
    /**
     * Holds categories in the order they were added; re-adding a name moves its category to the
     * end.
     */
    private List<BookShelfBookCategory> cacheList;//cached bookCategory list
    /**
     * Set once by initCache; volatile so a thread calling initCache later sees the flag another
     * thread set.
     */
    private volatile boolean initialized = false;

    public BookCategoryCacheHandle(){
    }

    /**
     * A cached category with the same name is replaced in both collections, so the list keeps one
     * entry per name. For example, adding a new "A" to [A, B] gives [B, A]. A null argument
     * returns without changing anything.
     */
    public synchronized void addCategory(final BookShelfBookCategory saveCategory) {
        if (saveCategory == null) return;
        Logger.d("BookCategoryCacheHandle","书架组的缓存 添加组 begin addBookCategoryWithCache mCache "
        + cacheMap.size() + " mCacheList " + cacheList.size() + saveCategory.toString());
        if (cacheMap.containsKey(saveCategory.getName())) {
            BookShelfBookCategory remove = cacheMap.get(saveCategory.getName());
            cacheList.remove(remove);
        }
        cacheMap.put(saveCategory.getName(), saveCategory);
        cacheList.add(saveCategory);
        Logger.d("BookCategoryCacheHandle","书架组的缓存 添加组 end addBookCategoryWithCache mCache "
                + cacheMap.size() + " mCacheList " + cacheList.size());
        // Persisting runs later on a DB task, after the cache already reflects the new category.
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask(){
            @Override
            public void run() {
                super.run();
                BookmarkHandle.getInstance().addCategory(saveCategory);
            }
        });
    }

    /**
     * Null or empty names are ignored, and an unknown name changes nothing; this only edits the
     * cache and queues no database task.
     */
    public synchronized void removeCategory(String catetgoryName) {
        if(TextUtils.isEmpty(catetgoryName))return;
        BookShelfBookCategory remove;
        if (cacheMap.containsKey(catetgoryName)) {
            remove = cacheMap.remove(catetgoryName);
            cacheList.remove(remove);
        }
    }

    /**
     * Returns the live synchronized map itself, so callers that change it change the cache.
     */
    public Map<String, BookShelfBookCategory> getCacheMap() {
        return cacheMap;
    }

    /**
     * Copies cacheList into a new ArrayList, so callers can iterate or change the result without
     * affecting the cache; the category objects inside are still shared.
     */
    public List<BookShelfBookCategory> getCategoryList(){
        List<BookShelfBookCategory> lastCategoryList = new ArrayList<>();
        lastCategoryList.addAll(cacheList);
        return lastCategoryList;
    }

    /**
     * Only the first call with a non-null list takes effect; a null list leaves the cache
     * uninitialized, so a later call can still fill it. Categories that share a name keep one map
     * entry (the last one) but several list entries, e.g. [A, B, A'] gives a map of 2 and a list
     * of 3.
     */
    public void initCache(List<BookShelfBookCategory> cacheCategories) {
        if (!initialized && cacheCategories != null) {
            int size = cacheCategories.size();
            cacheMap = Collections.synchronizedMap(new HashMap<String, BookShelfBookCategory>(size));
            cacheList = Collections.synchronizedList(new ArrayList<BookShelfBookCategory>(size));
            for (BookShelfBookCategory cacheCategory : cacheCategories) {
                cacheList.add(cacheCategory);
                cacheMap.put(cacheCategory.getName(), cacheCategory);
            }
            initialized = true;
            Logger.d("BookCategoryCacheHandle","书架组的缓存 init mCache " + cacheMap.size() + " mCache " + cacheMap
                    + " mCacheList " + cacheList.size());
        }
    }
    /**
     * Stores the id as its decimal string, e.g. 42 becomes "42"; an unknown name only logs.
     */
    public synchronized void updateCategoryId(long id, String cateGoryName) {
        final BookShelfBookCategory category = cacheMap.get(cateGoryName);
        if (category != null) {
            category.setId("" + id);
        }
        Logger.d("BookCategoryCacheHandle","书架组的缓存 刷新组的id updateCacheCategoryId mCache " + cacheMap.size()
                + " mCacheList " + cacheList.size() + " categoryName " + cateGoryName + " id " + id);
    }

    /**
     * Moves the category to the newNameNamespace key in the map and renames the object in place;
     * because cacheList holds the same object, its list entry shows the new name without moving.
     * If oldName is empty or unknown, nothing changes, and an existing entry under newName is
     * overwritten.
     */
    public synchronized void renameCategory(String oldName, String newName) {
        BookShelfBookCategory category = null;
        if (!TextUtils.isEmpty(oldName) && cacheMap.containsKey(oldName)) {
            category = cacheMap.remove(oldName);
        }
        if (category != null) {
            category.setCategoryName(newName);
            cacheMap.put(newName, category);
        }
        Logger.d("BookCategoryCacheHandle","书架组的缓存 刷新组名字addBookCategoryWithCache end mCache " + cacheMap.size() + " mCacheList "
                + cacheList.size() + " newName " + newName + " oldName " + oldName);
    }

    /**
     * Only moves the time forward: a cached value of 500 stays when operationTime is 300, but
     * becomes 700 when operationTime is 700.
     */
    public synchronized void updateOperateTime(String categoryName, long operationTime) {
        final BookShelfBookCategory bookShelfBookCategory = cacheMap.get(categoryName);
        if (bookShelfBookCategory != null && bookShelfBookCategory.getLatestOperateTime() < operationTime) {
            Logger.i("BookCategoryCacheHandle","书架组的缓存 刷新操作时间 updateCacheCategoryOperationTime operationTime " + operationTime + "," +
                    "bookShelfBookCategory:" + bookShelfBookCategory.getLatestOperateTime());
            bookShelfBookCategory.setLatestOperateTime(operationTime);
        }
    }

    /**
     * Unlike updateOperateTime, this sets the time without comparing, so it can also move it
     * backward.
     */
    public void updateLatestOperateTime(String categoryName, long operateTime) {
        BookShelfBookCategory bookShelfBookCategory = this.cacheMap.get(categoryName);
        if (bookShelfBookCategory != null)
            bookShelfBookCategory.setLatestOperateTime(operateTime);
    }

    /**
     * Changes only the cached object's sort index; an unknown name only logs.
     */
    public void updateSortIndex(String categoryName, int sortIndex) {
        BookShelfBookCategory bookShelfBookCategory = this.cacheMap.get(categoryName);
        if (bookShelfBookCategory != null)
            bookShelfBookCategory.setSortIndex(sortIndex);
        Logger.d("BookCategoryCacheHandle","书架组的缓存 updateCacheCategorySortIndex mCache " + cacheMap.size() + " mCacheList "
                + cacheList.size() + " categoryName " + categoryName);
    }

}

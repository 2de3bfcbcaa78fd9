/*
 * Keeps bookshelf marks in memory as a map plus a list holding the same objects, filled once by
 * initCache. Map keys are the mark id, with "_tts" appended for TTS marks, so a text book and its
 * TTS version are cached side by side, e.g. "1001" and "1001_tts". Most setters look a mark up by
 * key and change it in place without touching the database; saveMark is the one method here that
 * queues a database write. Adding or saving a mark merges fields from the entry it replaces, then
 * copies a newer last update to its text or TTS counterpart.
 */
package com.qq.reader.common.db.handle;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.framework.mark.TtsBookMark;
import com.qq.reader.qplugin.local.TingBookMark;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BookMarkCacheHandle {
    private Map<String, Mark> cache;
    private List<Mark> cacheList;
    /**
     * Set only after a non-null list is loaded; clearCache does not reset it, so a later initCache
     * call will not refill.
     */
    private volatile boolean initialized = false;

    public BookMarkCacheHandle() {
    }

    public void initCache(List<Mark> cacheList) {

        if (initialized) {
            return;
        }
        if (cacheList != null) {
            int len = cacheList.size();
            cache = Collections.synchronizedMap(new HashMap<String, Mark>(len));
            this.cacheList = Collections.synchronizedList(new ArrayList<Mark>(len));
            // Marks with the same key end up once in the map, the later one winning, but all of
            // them stay in the list.
            for (Mark mark : cacheList) {
                this.cacheList.add(mark);
                String key = Mark.isTts(mark.getType()) ? mark.getId() + "_tts" : mark.getId();
                cache.put(key, mark);
            }
            initialized = true;
            Logger.d("BookMarkCacheHandle", "书架中书的缓存 init mCache " + cache.size() + " mCache " + cache + " mCacheList " + this.cacheList.size());
        }
    }

    /**
     * A cache miss falls back to the database query and caches a found mark in both structures; a
     * null result is not cached, so each later miss queries again.
     */
    public Mark getOrLoadMark(String bookId, boolean isTts) {
        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            return mark;
        } else {
            mark = BookmarkHandle.getInstance().queryMark(bookId, isTts);
            if (mark != null) {
                cache.put(key, mark);
                cacheList.add(mark);
            }
            return mark;
        }
    }

    /**
     * Updates only the map; a mark not already in the list stays invisible to findMark, the sorted
     * getters and getCount.
     */
    public void putMarkToCache(final Mark mark) {
        if (mark == null) {
            return;
        }
        String key = Mark.isTts(mark.getType()) ? mark.getId() + "_tts" : mark.getId();
        cache.put(key, mark);
    }

    /**
     * Replaces any entry under the same key, carrying over the old entry's fields via mergeMark,
     * then syncs the counterpart; no database write is queued.
     */
    public void addMarkToCache(final Mark mark) {

        if (mark == null) {
            return;
        }
        String key = Mark.isTts(mark.getType()) ? mark.getId() + "_tts" : mark.getId();
        if (cache.containsKey(key)) {
            Mark oldMark = cache.get(key);
            cacheList.remove(oldMark);
            // The old entry is the source and the incoming mark the target, so the incoming mark
            // is the one that keeps the merged values.
            mergeMark(oldMark, mark);
        }

        cache.put(key, mark);
        cacheList.add(mark);
        // Runs after the mark is stored, so the counterpart receives this mark's last update time
        // and chapter when they are newer.
        updateCacheMark(mark);
    }

    public void saveMark(final Mark saveMark) {

        if (saveMark == null) {
            return;
        }
        String key = Mark.isTts(saveMark.getType()) ? saveMark.getId() + "_tts" : saveMark.getId();
        // Same replace-and-merge steps as addMarkToCache.
        if (cache.containsKey(key)) {

            Mark oldMark = cache.get(key);
            cacheList.remove(oldMark);
            mergeMark(oldMark, saveMark);
        }
        cache.put(key, saveMark);
        cacheList.add(saveMark);
        updateCacheMark(saveMark);
        // The database save runs later on the task handler, after the cache already holds the
        // merged mark.
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                Mark[] marks = {saveMark};
                BookmarkHandle.getInstance().saveMarks(marks);
            }

        });

    }

    /**
     * Null checks let this run before initCache has created the structures.
     */
    public void clearCache() {

        if (cache != null) {
            cache.clear();
        }
        if (this.cacheList != null && this.cacheList.size() > 0) {
            this.cacheList.clear();
        }
    }

    /**
     * 从缓存中移除
     *
     * @param bookId
     * @param isTts 是否是Tts
     */
    public void evictMark(String bookId, boolean isTts) {
        // Removes only the map entry; the list keeps the mark, so list-based lookups such as
        // findMark still return it. Compare removeMark, which removes from both.
        if (bookId == null) {
            return;
        }
        String key = isTts ? bookId + "_tts" : bookId;
        if (cache.containsKey(key)) {
            cache.remove(key);
        }
    }

    public void removeMark(String bookId, boolean isTts) {
        if (bookId == null) {
            return;
        }
        String key = isTts ? bookId + "_tts" : bookId;
        if (cache.containsKey(key)) {
            Mark temp = cache.remove(key);
            cacheList.remove(temp);
        }
    }

    public synchronized void checkCategoryId(long categoryId) {
        try {
            for (Mark temp : cacheList) {
                if (temp != null) {
                    temp.getCategoryID();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 从缓存的列表中移除书
     *
     * @param bookId
     * @param isTts
     */
    public void removeMarkFromList(long bookId, boolean isTts) {
        // Drops only the first list entry with that numeric book id and TTS flag; the map still
        // holds it.
        Iterator<Mark> iterator = cacheList.iterator();
        while (iterator.hasNext()) {
            Mark mark = iterator.next();
            if (bookId == mark.getBookId() && isTts == Mark.isTts(mark.getType())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * For a TTS or Ting mark the new category also goes to every cached mark sharing its bound
     * text book id.
     */
    public synchronized void setCategoryId(String bookId, long categoryId, boolean isTts) {
        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            mark.setCategoryID(categoryId);
            setCategoryIdForBound(mark, categoryId);
        }
    }

    public void setAddBookShelfTime(String bookId, long addBookShelfTime, boolean isTts) {
        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            mark.setAddBookShelfTime(addBookShelfTime);
        }
    }

    /**
     * 更新最新的操作时间和分组内的最新操作时间
     *
     * @param bookId
     * @param latestOperationTime
     * @param latestTimeInCategory
     * @param isTts 是否是Ting书
     */
    public void updateOperateTimes(String bookId, long latestOperationTime, long latestTimeInCategory, boolean isTts) {

        // Both times are overwritten unconditionally, unlike updateMarkInfo, which only moves the
        // operate time forward.
        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            mark.setLatestOperateTime(latestOperationTime);
            mark.setLatestOperateTimeInCategory(latestTimeInCategory);
        }
    }

    //分组内的最后操作时间
    public void setLatestOperateTimeInCategory(String bookId, long operateTimeInCategory, boolean isTts) {

        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            mark.setLatestOperateTimeInCategory(operateTimeInCategory);
        }
    }

    //全局的最后操作时间
    public void setLatestOperateTime(String bookId, long operateTime, boolean isTts) {

        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            mark.setLatestOperateTime(operateTime);
        }
    }

    /**
     * Operate and last update times only move forward, the new-content flag is only ever set and
     * never cleared, and a blank chapter name is ignored; finish state and both bound ids are
     * overwritten as given, even with null.
     */
    public void updateMarkInfo(final String bookId, long latestOperationTime, long lastUpdateTime, String lastUpdateChapter,
                                      boolean hasNewContent, int isFinished, String bindMediaBid, String bindTxtBid, boolean isTts) {
        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            if (mark.getOperateTime() < latestOperationTime) {
                mark.setOperateTime(latestOperationTime);
                mark.setLatestOperateTime(latestOperationTime);
            }
            if (mark.getLastUpdateTime() < lastUpdateTime) {
                mark.setLastUpdateTime(lastUpdateTime);
            }
            if (hasNewContent) {
                mark.setHasNewContent(true);
            }
            if (lastUpdateChapter != null && lastUpdateChapter.trim().length() > 0) {
                mark.setLastUpdateChapter(lastUpdateChapter);
            }
            mark.setFinished(isFinished);
            mark.setBindTxtBid(bindTxtBid);
            mark.setBindMediaBid(bindMediaBid);
        }
    }

    /**
     * 刷新字段有操作时间，最后更新时间，最新的内容，最后更新的章节名,是否是终章,是否免费
     *
     * @param bookId 书籍编号
     * @param latestOperationTime 操作时间
     * @param lastUpdateTime 最后更新时间
     * @param lastUpdateChapter 最新的一章的名字
     * @param hasNewContent 是否有更新的章节
     * @param isFinished 是否是终章
     * @param bookTypeInt 书籍类型，1或5时同时处理Ting书
     * @param isFree 是否免费
     */
    public void updateReadState(final String bookId, long latestOperationTime, long lastUpdateTime, String lastUpdateChapter,
                                       boolean hasNewContent, int isFinished, int bookTypeInt, int isFree) {

        List<Mark> toHandleMarkList = new ArrayList<Mark>();
        // Book types 1 and 5 also update the TTS entry: for bookId "1001" and type 1 both
        // "1001_tts" and "1001" are updated if cached, while type 2 touches only "1001".
        if (bookTypeInt == 1 || bookTypeInt == 5) {
            //处理Ting书
            Mark ttsMark = cache.get(bookId + "_tts");
            if (ttsMark != null) {
                toHandleMarkList.add(ttsMark);
            }
        }
        Mark mark = cache.get(bookId);
        if (mark != null) {
            toHandleMarkList.add(mark);
        }
        for (Mark temp : toHandleMarkList) {
            if (temp != null) {
                if (temp.getOperateTime() < latestOperationTime) {
                    temp.setOperateTime(latestOperationTime);
                    temp.setLatestOperateTime(latestOperationTime);
                }
                if (temp.getLastUpdateTime() < lastUpdateTime) {
                    temp.setLastUpdateTime(lastUpdateTime);
                }
                if (hasNewContent) {
                    temp.setHasNewContent(true);
                }
                if (lastUpdateChapter != null && lastUpdateChapter.trim().length() > 0) {
                    temp.setLastUpdateChapter(lastUpdateChapter);
                }
                // Unlike the times above, the free and finish states are overwritten
                // unconditionally.
                temp.setFree(isFree);
                temp.setFinished(isFinished);
            }
        }
    }

    public void setLimitFreeEndTime(String bookId, String limitFreeEndTime) {
        // Looks up only the non-TTS key and resets the discount to 0 along with the new end time.
        Mark mark = cache.get(bookId);
        if (mark != null) {
            mark.setLimitFreeEndTime(limitFreeEndTime);
            mark.setDiscount(0);
        }
    }

    public void setPrivateProperty(String bookId, int privateProperty, boolean isTts) {
        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            mark.setPrivateProperty(privateProperty);
        }
    }

    public void setSynBook(long bookId, boolean isTts, int synBook) {
        // Finds the mark by scanning the list on its numeric book id rather than by map key.
        Mark mark = findMark(String.valueOf(bookId), isTts);
        if (mark != null) {
            mark.setSynBook(synBook);
        }
    }

    public void setBookName(String bookId, String bookName, boolean isTts) {
        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            mark.setBookName(bookName);
        }
    }

    /**
     * Returns null when bookId is not a number; otherwise the first list entry whose numeric book
     * id and TTS flag both match, or null.
     */
    public Mark findMark(final String bookId, final boolean isTts) {
        long id;
        try {
            id = Long.parseLong(bookId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        Mark returnMark = null;
        for (Mark mark : cacheList) {
            if (mark == null) continue;
            if (mark.getBookId() == id && isTts == Mark.isTts(mark.getType())) {
                returnMark = mark;
                break;
            }
        }
        return returnMark;
    }

    /**
     * When this is a TTS or Ting mark, the sort index is also copied to marks bound to the same
     * text book.
     */
    public void setSortIndexByKey(String bookId, int sortIndex, boolean isTts) {

        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            mark.setSortIndex(sortIndex);
            setSortIndexForBound(mark, sortIndex);
        }
    }

    public void setPrecollection(String bookId, int state, boolean isTts) {
        String key = isTts ? bookId + "_tts" : bookId;
        Mark mark = cache.get(key);
        if (mark != null) {
            mark.setmIsPrecollection(state);
        }
    }

    /**
     * Works on a copy of the list filtered to type 1, so the cached list order is untouched.
     */
    public List<Mark> getSortedOnlineMarks() {
        List<Mark> marks = new ArrayList<Mark>();
        marks.addAll(cacheList);
        List<Mark> onlineMarks = BookmarkHandle.filterMarksByType(marks, 1);
        Collections.sort(onlineMarks, new Comparator<Mark>() {

            @Override
            public int compare(Mark bver, Mark over) {
                try {
                    long nv = over.getOperateTime();
                    long ov = bver.getOperateTime();
                    // Compares the second mark's time against the first's, giving descending
                    // order: operate times 5, 9, 7 sort as 9, 7, 5.
                    if (nv > ov) {
                        return 1;
                    } else if (nv < ov) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
        return onlineMarks;
    }

    public List<Mark> getSortedMarks() {
        List<Mark> allMarks = new ArrayList<Mark>();
        // Sorts the shared cached list in place, newest operate time first, so its order changes
        // for every user; the caller gets a copy.
        Collections.sort(cacheList, new Comparator<Mark>() {

            @Override
            public int compare(Mark bver, Mark over) {
                try {
                    long nv = over.getOperateTime();
                    long ov = bver.getOperateTime();
                    if (nv > ov) {
                        return 1;
                    } else if (nv < ov) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
        allMarks.addAll(cacheList);
        return allMarks;
    }

    /**
     * 设置最后的更新时间
     *
     * @param mark     need to update mark
     * @param fromMark the other mark
     */
    private void syncLastUpdateTime(Mark mark, Mark fromMark) {
        // The time and chapter are copied together so the chapter name matches the time.
        if (mark.getLastUpdateTime() < fromMark.getLastUpdateTime()) {
            mark.setLastUpdateTime(fromMark.getLastUpdateTime());
            mark.setLastUpdateChapter(fromMark.getLastUpdateChapter());
        }
    }

    public void updateCacheMark(final Mark fromMark) {

        if (fromMark == null) {
            return;
        }
        // The key is inverted to reach the counterpart: a text mark "1001" looks up "1001_tts",
        // and a TTS mark looks up the plain id.
        String key = Mark.isTts(fromMark.getType()) ? fromMark.getId() : fromMark.getId() + "_tts";
        if (cache.containsKey(key)) {
            Mark mark = cache.get(key);
            // The counterpart is moved to the end of the list after its last update is synced.
            cacheList.remove(mark);
            syncLastUpdateTime(mark, fromMark);
            cache.put(key, mark);
            cacheList.add(mark);
        }
    }

    /**
     * fromMark is the older entry. A synBook of 1 is kept. Last update only moves forward. Finish
     * state, sort index, cover, category and checked are taken from fromMark. Private property is
     * copied only when fromMark's value is not 0.
     */
    private void mergeMark(final Mark fromMark, final Mark toMark) {
        // Fields not handled below, such as operate times and book name, keep toMark's own values.
        if (fromMark.getSynBook() == 1) {
            toMark.setSynBook(1);
        }
        if (toMark.getLastUpdateTime() < fromMark.getLastUpdateTime()) {
            toMark.setLastUpdateTime(fromMark.getLastUpdateTime());
            toMark.setLastUpdateChapter(fromMark.getLastUpdateChapter());
        }
        toMark.setFinished(fromMark.getIsFinish());
        toMark.setSortIndex(fromMark.getSortIndex());
        toMark.setCoverUrl(fromMark.getImageURI());
        toMark.setCategoryID(fromMark.getCategoryID());
        toMark.setChecked(fromMark.isChecked());
        if (fromMark.getPrivateProperty() != 0) {
            toMark.setPrivateProperty(fromMark.getPrivateProperty());
        }

    }

    /**
     * For each cached mark equal to an online entry by Mark.equals, the online category, last
     * update and chapter are copied in, lastRead is cleared, new content is only ever turned on,
     * and the remaining fields are merged from the online entry; the cached object then replaces
     * that entry at the same index. Online entries with no cached match stay as given, and the
     * list passed in is changed in place and returned.
     */
    public List<Mark> mergeMarks(List<Mark> onlineList) {
        for (Map.Entry<String, Mark> e : cache.entrySet()) {
            Mark mark = e.getValue();
            int index = -1;
            for (int i = 0; i < onlineList.size(); i++) {
                Mark temp = onlineList.get(i);
                if (mark.equals(temp)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                Mark toReplaceMark = onlineList.get(index);
                mark.setCategoryID(toReplaceMark.getCategoryID());
                mark.setLastRead(false);
                if (toReplaceMark.hasNewContent()) {
                    mark.setHasNewContent(true);
                }
                mark.setLastUpdateChapter(toReplaceMark.getLastUpdateChapter());
                mark.setLastUpdateTime(toReplaceMark.getLastUpdateTime());
                // Since the update time was just set from the online entry, mergeMark's
                // forward-only time check does not change it here.
                mergeMark(toReplaceMark, mark);
            }
            if (index != -1) {
                onlineList.remove(index);
                onlineList.add(index, mark);
            }
        }
        return onlineList;
    }

    /**
     * A null mark gives null. A TTS or Ting mark with a bound text id returns every cached list
     * entry sharing that id, which can itself be null; any other mark comes back alone in a new
     * list.
     */
    public List<Mark> getRelatedMarks(Mark mark) {
        if (mark != null) {
            List<Mark> returnList = new ArrayList<Mark>();
            String bindTxtBid = mark.getBindTxtBid();
            if ((mark instanceof TtsBookMark || mark instanceof TingBookMark) && !TextUtils.isEmpty(bindTxtBid)) {

                returnList = getMarksByBindTxtBid(bindTxtBid);

            } else {
                returnList.add(mark);
            }
            return returnList;
        }
        return null;
    }

    public List<Mark> getMarksByBindTxtBid(String bindTxtId) {

        // Returns null for an empty id or empty cache, otherwise a possibly empty list of matches.
        if (!TextUtils.isEmpty(bindTxtId) && cacheList != null && cacheList.size() > 0) {

            List<Mark> returnList = new ArrayList<Mark>();
            for (Mark mark : cacheList) {
                if (bindTxtId.equals(mark.getBindTxtBid())) {
                    returnList.add(mark);
                }
            }
            return returnList;
        }
        return null;
    }

    /**
     * Counts the list, which can differ from the map size after putMarkToCache, evictMark or
     * removeMarkFromList.
     */
    public int getCount() {
        return this.cacheList.size();
    }

    /**
     * 设置Tts关联的Txt书，book的分组id属性值
     *
     * @param ttsMark
     * @param categoryId
     */
    private void setCategoryIdForBound(Mark ttsMark, long categoryId) {
        // Plain text marks are left alone; for TTS or Ting marks every map entry with the same
        // bound text id, the mark itself included if it carries that id, gets the category.
        if (ttsMark instanceof TtsBookMark || ttsMark instanceof TingBookMark) {
            String bindTxtBid = ttsMark.getBindTxtBid();
            if (bindTxtBid != null && bindTxtBid.length() > 0) {
                for (Map.Entry<String, Mark> entry : cache.entrySet()) {
                    Mark mark = entry.getValue();
                    if (bindTxtBid.equals(mark.getBindTxtBid())) {
                        mark.setCategoryID(categoryId);
                    }

                }

            }
        }
    }

    /**
     * 设置Tts关联Txt书，book的分组排序属性值
     *
     * @param ttsMark
     */
    private void setSortIndexForBound(Mark ttsMark, int sortIndex) {

        // Same matching as setCategoryIdForBound, applied to the sort index.
        if (ttsMark instanceof TtsBookMark || ttsMark instanceof TingBookMark) {
            String bindTxtBid = ttsMark.getBindTxtBid();
            if (bindTxtBid != null && bindTxtBid.length() > 0) {
                for (Map.Entry<String, Mark> entry : cache.entrySet()) {
                    Mark mark = entry.getValue();
                    if (bindTxtBid.equals(mark.getBindTxtBid())) {
                        mark.setSortIndex(sortIndex);
                    }
                }

            }
        }

    }
}

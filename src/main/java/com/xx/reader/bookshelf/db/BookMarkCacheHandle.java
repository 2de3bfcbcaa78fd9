/*
 * Caches the bookshelf's marks (book entries) in memory as an id-keyed map plus a list, filled
 * once by initCache and then read and patched by the rest of the class. When addMark or saveMark
 * replaces a cached mark, copyMarkState first moves selected state from the old copy onto the
 * incoming one. Only two paths reach BookmarkHandle: saveMark queues an asynchronous write on
 * ReaderTaskHandler, and a cache miss in getOrLoadMark does a synchronous read. Many update
 * methods take an isTts flag and look the mark up under its id plus "_tts", so a book's TTS entry
 * and plain entry are separate keys. initCache must come before any other call except clearCache,
 * which handles null collections.
 */
package com.xx.reader.bookshelf.db;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 只是书架书籍的缓存管理
 */

class BookMarkCacheHandle {

    /**
     * Appended to a mark id to form the cache key of its TTS entry, e.g. "123" becomes "123_tts".
     */
    private final String ttsSuffix = "_tts";

    /**
     * Maps id to mark; the values are the same instances that markList holds.
     */
    private Map<String, Mark> markMap;//cached all marks of bookShelf
    private List<Mark> markList;//cached list of marks

    private volatile boolean initialized = false;

    public BookMarkCacheHandle(){
    }

    /**
     * Merges cached state into the replacement mark. A sync flag of 1 is kept. The later update
     * time wins together with its chapter name, e.g. an old time of 200 against a new 100 copies
     * both time and chapter. Finish state, sort index, cover, category and checked state always
     * come from oldMark. Private property is copied only when the old value is 0.
     */
    private void copyMarkState(Mark oldMark, Mark newMark) {

        if (oldMark.getSynBook() == 1) {
            newMark.setSynBook(1);
        }

        if (newMark.getLastUpdateTime() < oldMark.getLastUpdateTime()) {
            newMark.setLastUpdateTime(oldMark.getLastUpdateTime());
            newMark.setLastUpdateChapter(oldMark.getLastUpdateChapter());
        }
        newMark.setFinished(oldMark.getIsFinish());
        newMark.setSortIndex(oldMark.getSortIndex());
        newMark.setCoverUrl(oldMark.getImageURI());
        newMark.setCategoryID(oldMark.getCategoryID());
        newMark.setChecked(oldMark.isChecked());

        if(oldMark.getPrivateProperty() == 0){
            newMark.setPrivateProperty(oldMark.getPrivateProperty());
        }
    }

    /**
     * Replaces any cached mark with the same id and moves it to the end of markList; unlike
     * saveMark, it writes nothing to the database. Null is ignored.
     */
    public void addMark(Mark addMark) {

        if (addMark == null) {
            return;
        }

        String markId = addMark.getId();
        if (markMap.containsKey(markId)) {
            Mark oldMark = markMap.get(markId);
            markList.remove(oldMark);
            copyMarkState(oldMark, addMark);
        }
        markMap.put(markId, addMark);
        markList.add(addMark);
    }

    /**
     * Does the same cache update as addMark, then queues a DB task that saves the merged mark, so
     * the stored row includes the state carried over from the old cached entry.
     */
    public void saveMark(final Mark saveMark) {

        if (saveMark == null) return;
        String markId = saveMark.getId();
        if (markMap.containsKey(markId)) {
            Mark mark = markMap.get(markId);
            markList.remove(mark);
            copyMarkState(mark, saveMark);
        }
        markMap.put(markId, saveMark);
        markList.add(saveMark);

        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask(new Runnable() {
            @Override
            public void run() {
                BookmarkHandle.getInstance().saveMarks(new Mark[]{saveMark});
            }
        }));
    }

    /**
     * The null checks let this run before initCache. The collections stay allocated and
     * initialized stays true, so a later initCache call does nothing.
     */
    public void clearCache(){
        if (markMap != null) {
            markMap.clear();
        }
        if (markList != null && markList.size() > 0) {
            markList.clear();
        }
    }

    public void removeMark(String removeMarkId) {

        // Null ids return early; an unknown id leaves both collections unchanged.
        if (removeMarkId == null) return;
        if (markMap.containsKey(removeMarkId)) {
            Mark mark = markMap.remove(removeMarkId);
            markList.remove(mark);
        }
    }

    /**
     * Searches and changes only markList, removing just the first mark whose book id and TTS type
     * both match, then stops.
     */
    public void removeMarkByBook(long id, boolean isTts) {
        for (Iterator<Mark> it = markList.iterator(); it.hasNext(); ) {
            Mark next = it.next();
            if (id == next.getBookId() && isTts == Mark.isTts(next.getType())) {
                it.remove();
                return;
            }
        }
    }

    /**
     * Wraps one mark in a new one-element list; null gives null, not an empty list.
     */
    public List<Mark> toList(Mark mark) {

        if (mark != null) {
            List<Mark> newList = new ArrayList<>();
            newList.add(mark);
            return newList;
        } else {
            return null;
        }
    }

    public int getMarkCount() {
        return markList.size();
    }

    public Mark getMark(String pid) {
        return markMap.get(pid);
    }

    /**
     * Checks the cache first, then does a synchronous database read through BookmarkHandle. A
     * found mark is cached under the id passed in, so later calls skip the read. A miss in both
     * places returns null and caches nothing.
     */
    public Mark getOrLoadMark(String id, boolean isTts) {

        Mark mark = markMap.get(id);//内存中已加载的
        if (mark != null) {
            return mark;
        }
        mark = BookmarkHandle.getInstance().getMark(id, isTts);//数据库中查找
        if (mark != null) {
            markMap.put(id, mark);
            markList.add(mark);
        }
        return mark;
    }


    /**
     * Sorts markList itself in place by operate time, newest first, so the cache's own order
     * changes too. For example, times 300, 100, 200 become 300, 200, 100. The result is a copy.
     * Equal times compare as 0, and Collections.sort is stable, so their relative order is kept.
     */
    public List<Mark> getSortedMarks(){

        List<Mark> list = new ArrayList<>();
        // 按操作时间倒序排序
        Collections.sort(markList, new Comparator<Mark>() {
            @Override
            public int compare(Mark book1, Mark book2) {
                // An exception from the getters makes the pair compare as equal instead of
                // aborting the whole sort.
                try {
                    if (book2.getOperateTime() > book1.getOperateTime()) {
                        return 1;
                    } else if (book2.getOperateTime() < book1.getOperateTime()) {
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
        list.addAll(markList);
        return list;
    }


    /**
     * The first non-null list wins and null entries are skipped. Marks with the same id leave one
     * map entry (the last one) but several list entries.
     */
    public void initCache(List<Mark> cacheMarks){

        if (!initialized && cacheMarks != null) {
            int size = cacheMarks.size();
            markMap = Collections.synchronizedMap(new HashMap<String, Mark>(size));
            markList = Collections.synchronizedList(new ArrayList<Mark>(size));

            for (Mark mark : cacheMarks) {
                if (mark == null) continue;
                markList.add(mark);
                String id = mark.getId();
                markMap.put(id, mark);
            }
            initialized = true;
            Logger.d("BookMarkCacheHandle","书架中书的缓存 init mCache " + markMap.size() + " mCache " + markMap
                    + " mCacheList " + markList.size(),true);
        }
    }


    /**
     * Formats endTime, in epoch milliseconds as Date expects, as "yyyy-MM-dd HH:mm:ss" in the
     * default time zone. The lookup uses the raw id with no TTS suffix.
     */
    public synchronized void updateFreeLimit(String id, long endTime, int discountType) {

        final Mark mark = markMap.get(id);
        if (mark != null) {
            Date date = new Date(endTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            mark.setLimitFreeEndTime(simpleDateFormat.format(date));
            mark.setDiscount(discountType);
        }
    }

    public synchronized void updateCategoryId(String markId, long  categoryId,boolean isTts){

        // isTts chooses the key: markId "5" with isTts true reads "5_tts".
        final Mark mark = markMap.get(isTts ? markId + ttsSuffix : markId);
        if (mark != null) {
            mark.setCategoryID(categoryId);
        }
    }

    public void updateAddBookShelfTime(String markId, long time,boolean isTts) {
        Mark mark = markMap.get(isTts ? markId + ttsSuffix : markId);
        if (mark != null) {
            mark.setAddBookShelfTime(time);
        }
    }

    /**
     * Sets both times without comparing, unlike the forward-only checks in updateChapterState and
     * updateReadState.
     */
    public void updateLatestOperateTimes(String markId, long latestOperateTime,long latestOperateTimeInCategory,boolean isTts) {
        final Mark mark = markMap.get(isTts ? markId + ttsSuffix : markId);
        if (mark != null) {
            mark.setLatestOperateTime(latestOperateTime);
            mark.setLatestOperateTimeInCategory(latestOperateTimeInCategory);
        }
    }

    /**
     * 更新书籍名字
     */
    public void updateBookName(String markId, String bookName,boolean isTts) {
        final Mark mark = markMap.get(isTts ? markId + ttsSuffix : markId);
        if (mark != null) {
            mark.setBookName(bookName);
        }
    }

    public void updateLatestOperateTimeInCategory(String markId, long latestOperateTimeInCategory,boolean isTts) {
        final Mark mark = markMap.get(isTts ? markId + ttsSuffix : markId);
        if (mark != null) {
            mark.setLatestOperateTimeInCategory(latestOperateTimeInCategory);
        }
    }

    public void updateLatestOperateTime(String markId, long latestOperateTime,boolean isTts) {
        final Mark mark = markMap.get(isTts ? markId + ttsSuffix : markId);
        if (mark != null) {
            mark.setLatestOperateTime(latestOperateTime);
        }
    }

    /**
     * 更新书籍的操作时间、更新时间、最新章节等状态
     *
     * @param updateChapter 最新一话的章节名
     */
    public void updateChapterState(String markId, long operationTime, long updateTime, String updateChapter, boolean hasNewContent, int finish, int sortIndex, int isFree) {

        // Collects at most one mark, by the raw id with no TTS suffix. Operate and update times
        // only move forward: a stored 500 stays when 300 arrives. The new-content flag can be set
        // here but never cleared. A null or whitespace-only chapter name is ignored. Free and
        // finish states are always overwritten.
        List<Mark> changedMarks = new ArrayList<>();
        Mark mark = markMap.get(markId);
        if (mark != null) {
            changedMarks.add(mark);
        }

        for (Mark m : changedMarks) {
            if (m == null) {
                continue;
            }
            if (m.getOperateTime() < operationTime) {
                m.setOperateTime(operationTime);
                m.setLatestOperateTime(operationTime);
            }
            if (m.getLastUpdateTime() < updateTime) {
                m.setLastUpdateTime(updateTime);
            }

            if (hasNewContent) {
                m.setHasNewContent(true);
            }
            if (!(updateChapter == null || updateChapter.trim().length() <= 0)) {
                m.setLastUpdateChapter(updateChapter);
            }
            m.setFree(isFree);
            m.setFinished(finish);
        }
    }

    /**
     * 更新阅读状态
     */
    public void updateReadState(String markId, long operationTime, long updateTime, String updateChapter,
                                boolean hasNewContent, int finish, String mediaBid, String txtBid,boolean isTts) {

        // Uses the same forward-only time and chapter rules as updateChapterState, but the key
        // honours isTts. It leaves free state alone and always overwrites the bound text and media
        // book ids, even with null.
        final Mark mark = markMap.get(isTts ? markId + ttsSuffix : markId);
        if (mark != null) {
            if (mark.getOperateTime() < operationTime) {
                mark.setOperateTime(operationTime);
                mark.setLatestOperateTime(operationTime);
            }
            if (mark.getLastUpdateTime() < updateTime) {
                mark.setLastUpdateTime(updateTime);
            }

            if (hasNewContent) {
                mark.setHasNewContent(true);
            }
            if (!(updateChapter == null || updateChapter.trim().length() <= 0)) {
                mark.setLastUpdateChapter(updateChapter);
            }
            mark.setFinished(finish);
            mark.setBindTxtBid(txtBid);
            mark.setBindMediaBid(mediaBid);
        }
    }

    public void updatePrecollection(String markId, int precollectionVal,boolean isTts) {
        Mark mark = markMap.get(isTts ? markId + ttsSuffix : markId);
        if (mark != null) {
            mark.setmIsPrecollection(precollectionVal);
        }
    }

    public void updatePrivateProperty(String bid, int privateProperty,boolean isTts){
        Mark mark = markMap.get(isTts ? bid + ttsSuffix : bid);
        if(mark != null){
            mark.setPrivateProperty(privateProperty);
        }
    }

    public void updateMarkSortIndex(String markId, int newIndex,boolean isTts) {
        Mark mark = markMap.get(isTts ? markId + ttsSuffix : markId);
        if (mark != null) {
            mark.setSortIndex(newIndex);
        }
    }

    /**
     * 更新对应书的同步状态
     */
    public void updateSynBook(long id, int synBook) {
        // Converts the numeric id to its decimal string, so only the non-TTS key can match.
        Mark mark = getMark(String.valueOf(id));
        if (mark != null) {
            mark.setSynBook(synBook);
        }
    }

    /**
     * 更新限免结束时间文案，并清除折扣
     */
    public void updateFreeEndTimeText(String bookId, String showText) {
        // Uses the raw id, so a TTS entry is never reached from here.
        Mark mark = markMap.get(bookId);
        if (mark != null) {
            mark.setLimitFreeEndTime(showText);
            mark.setDiscount(0);
        }
    }
}

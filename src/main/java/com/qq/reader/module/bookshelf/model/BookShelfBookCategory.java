/*
 * Models a bookshelf group that owns an ordered list of Mark books and derives everything else
 * from it. The counters and lookups scan the list on each call, and the time getters fold child
 * times into a maximum that they also store in the inherited fields. doSort reorders the list in
 * place using the sort type currently held on the LiveDataBus. getJsonObjectForSync and
 * getBooksRes turn the group and its books into JSON for syncing; the Parcel constructor rebuilds
 * a group from a parcel.
 */
package com.qq.reader.module.bookshelf.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.module.bookshelf.BookShelfComparators;
import com.xx.reader.bookshelf.ui.BookshelfMoreActionMenu.SortBy;
import com.ixlefen.baseutil.livedatabus.LiveDataBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 书架的分组类
 */
public class BookShelfBookCategory extends BookShelfNode {
    /**
     * doSort assigns this field the result of processMarkList, so a list taken earlier from
     * getMarkList may no longer be the one the group uses.
     */
    protected List<Mark> markList = new ArrayList<>();
    private String categoryName;
    private int defaultId = 10000000;
    private SortBy sortBy = SortBy.LATEST_ADD;

    /**
     * Builds a random id from defaultId: 10000000 + random * 1001, truncated, so the id falls in
     * 10000000..10001000; for example, random 0.5 gives 10000500.5, which becomes "10000500".
     */
    public BookShelfBookCategory() {
        double v = Math.random();
        mId = "" + (int) (defaultId + v * (defaultId + 1000 - defaultId + 1));
    }

    public BookShelfBookCategory(long mId) {
        this.mId = mId + "";
    }

    /**
     * Counts the books for which Utility.getVipFreeTip(15, mark) returns a non-empty tip.
     */
    public int getVipFreeTipCount() {
        int cnt = 0;
        for (Mark mark : markList) {
            if (!TextUtils.isEmpty(Utility.getVipFreeTip(15, mark))) {
                cnt += 1;
            }
        }
        return cnt;
    }

    /**
     * Null entries are skipped, and an empty group counts as all pre-collection. The method
     * returns false at the first book whose flag is -1.
     */
    public boolean isAllPreCollectionBook() {
        for (Mark mark : markList) {
            if (mark == null) {
                continue;
            }
            if (mark.getmIsPrecollection() == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans on every call and ignores null entries; an empty group gives 0.
     */
    public int getUpdateCount() {
        int cnt = 0;
        for (Mark mark : markList) {
            if (mark == null) {
                continue;
            }
            if (mark.hasNewContent()) {
                cnt += 1;
            }
        }
        return cnt;
    }

    /**
     * A book counts only when it is limit-free and its end time formats to a non-empty string.
     */
    public int getLimitFreeTipCount() {
        int cnt = 0;
        for (Mark mark : markList) {
            if (mark.isLimitFree() && !TextUtils.isEmpty(
                    Utility.formatLimitFreeTime(mark.getLimitFreeEndTime()))) {
                cnt += 1;
            }
        }
        return cnt;
    }

    public int getCheckedCount() {
        int count = 0;
        for (Mark mark : markList) {
            if (mark.isChecked()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Returns a new list holding the checked books as nodes, in shelf order; the group's own list
     * is left as it is.
     */
    public List<BookShelfNode> getCheckedData() {
        List<BookShelfNode> mBookCategoryBookList = new ArrayList<>();
        for (Mark mark : markList) {
            if (mark.isChecked()) {
                mBookCategoryBookList.add(mark);
            }
        }
        return mBookCategoryBookList;
    }

    @Override
    public int getSize() {
        return markList.size();
    }

    @Override
    public String getName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public boolean isCategory() {
        return true;
    }

    /**
     * Returns the first non-null book in list order that has new content, or null if there is
     * none.
     */
    public Mark getUpdateBook() {
        for (Mark mark : markList) {
            if (mark == null) {
                continue;
            }
            if (mark.hasNewContent()) {
                return mark;
            }
        }
        return null;
    }

    public List<Mark> getMarkList() {
        return markList;
    }

    public void add(Mark mark) {
        markList.add(mark);
    }

    public void addAll(List<Mark> list) {
        markList.addAll(list);
    }

    public Mark get(int index) {
        return markList.get(index);
    }

    public void add(int pos, Mark mark) {
        markList.add(pos, mark);
    }

    public boolean remove(Mark categoryBook) {
        return markList.remove(categoryBook);
    }

    public Mark remove(int pos) {
        return markList.remove(pos);
    }

    /**
     * Runs BookmarkHandle.processMarkList on the list first, then picks a comparator from the sort
     * type on the bus. A null or unmatched type falls through to BY_DEFAULT.
     */
    public void doSort() {
        markList = BookmarkHandle.processMarkList(markList, 2);
        SortBy sortBy =
                (SortBy) LiveDataBus.getInstance().with("xx_bookshelf_sort_type").getValue();
        // For both add-time and update-time sorting, each book's time is logged before and after
        // the sort, so the order can be compared in the debug log.
        if (sortBy == SortBy.LATEST_ADD) {
            for (int i = 0; i < markList.size(); i++) {
                long addTime = markList.get(i).getAddBookShelfTime();
                Date date = new Date(addTime);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String myDate = formatter.format(date);
                Logger.d("bookshelftest",
                        "书籍=" + markList.get(i).getName() + "-------加书架操作时间" + myDate
                                + " addtime = " + addTime);
            }
            Collections.sort(markList, BookShelfComparators.BY_ADD_TIME);
            for (int i = 0; i < markList.size(); i++) {
                long addTime = markList.get(i).getAddBookShelfTime();
                Date date = new Date(addTime);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String myDate = formatter.format(date);
                Logger.d("bookshelftest",
                        "排序后 书籍=" + markList.get(i).getName() + "-------加书架操作时间"
                                + myDate + " addtime = " + addTime);
            }
        } else if (sortBy == SortBy.LATEST_READ) {
            Collections.sort(markList, BookShelfComparators.BY_READ_TIME);
        } else if (sortBy == SortBy.LATEST_UPDATE) {
            for (int i = 0; i < markList.size(); i++) {
                long updateTime = markList.get(i).getLastUpdateTime();
                Date date = new Date(updateTime);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String myDate = formatter.format(date);
                Logger.d("bookshelftest",
                        "书籍=" + markList.get(i).getName() + "-------书籍更新操作时间" + myDate
                                + " updatetime = " + updateTime);
            }
            Collections.sort(markList, BookShelfComparators.BY_UPDATE_TIME);
            for (int i = 0; i < markList.size(); i++) {
                long updateTime = markList.get(i).getLastUpdateTime();
                Date date = new Date(updateTime);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String myDate = formatter.format(date);
                Logger.d("bookshelftest",
                        "排序后 书籍=" + markList.get(i).getName() + "-------书籍更新操作时间"
                                + myDate + " updatetime = " + updateTime);
            }
        } else {
            Collections.sort(markList, BookShelfComparators.BY_DEFAULT);
        }
    }

    /**
     * Takes the latest add time among the books. If no book has a positive time (an empty group,
     * for example), it returns the value already stored; otherwise it stores the maximum and
     * returns it.
     */
    @Override
    public long getAddBookShelfTime() {
        long max = 0;
        for (Mark mark : markList) {
            max = Math.max(mark.getAddBookShelfTime(), max);
        }
        if (max <= 0) {
            return mAddBookShelfTime;
        }
        mAddBookShelfTime = max;
        return max;
    }

    /**
     * Overrides the base rule that prefers latestOperateTime. The result is the maximum over
     * non-null books, or 0 when the group is empty.
     */
    @Override
    public long getLastReadTime() {
        long max = 0;
        for (Mark mark : markList) {
            if (mark == null) {
                continue;
            }
            max = Math.max(mark.getLastReadTime(), max);
        }
        return max;
    }

    /**
     * Stores the maximum operate time of the non-null books in mOperateTime, so the base
     * getLatestOperateTime and resetLatestOperateTime see the group's newest book.
     */
    @Override
    public long getOperateTime() {
        long max = 0;
        for (Mark mark : markList) {
            if (mark == null) {
                continue;
            }
            max = Math.max(mark.getOperateTime(), max);
        }
        mOperateTime = max;
        return max;
    }

    /**
     * Stores the maximum child update time in mLastUpdateTime; an empty group stores and returns
     * 0.
     */
    @Override
    public long getLastUpdateTime() {
        long max = 0;
        for (Mark mark : markList) {
            max = Math.max(mark.getLastUpdateTime(), max);
        }
        mLastUpdateTime = max;
        return max;
    }

    /**
     * Computed from the books on each call; the stored latestOperateTime field is not used here.
     */
    @Override
    public long getLatestOperateTime() {
        long latestOperateTime = getOperateTime();
        return latestOperateTime;
    }

    @Override
    public String getMoreInfo() {
        return "我是分组信息";
    }

    @Override
    public JSONObject getJsonObjectForSync() {
        JSONObject json = new JSONObject();
        try {
            json.put("groupId", mId);
            // An empty or null name is sent as the default "分组".
            String groupName = TextUtils.isEmpty(categoryName) ? "分组" : categoryName;
            json.put("groupName", groupName);
            json.put("isTop", mSortIndex);
            json.put("latestOperateTime", latestOperateTime);

            //构造books字段
            JSONArray jsonArray = new JSONArray();
            for (Mark mark : markList) {
                JSONObject bookJson = new JSONObject();
                bookJson.put("bookId", mark.getBookId());
                bookJson.put("isTop", mSortIndex);
                bookJson.put("restype", getMarkResourceType(mark.getType()));
                bookJson.put("bookshelfLatestOperateTime", mark.getLatestOperateTime());
                bookJson.put("groupLatestOperateTime", mark.getLatestOperateTimeInCategory());
                jsonArray.put(bookJson);
            }
            json.put("books", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void resetChildLatestOperateTime() {
        for (Mark mark : markList) {
            mark.resetLatestOperateTimeInCategory();
        }
    }

    /**
     * Long.valueOf throws NumberFormatException when mId is null or not numeric; ids from both
     * constructors parse.
     */
    public long getIdLongValue() {
        return Long.valueOf(mId);
    }

    /**
     * Joins the book ids with commas and no trailing separator: three books give "a,b,c", and an
     * empty group gives "".
     */
    public String getBookIds() {
        StringBuilder sb = new StringBuilder();
        final int size = markList.size();
        for (int i = 0; i < size; i++) {
            sb.append(markList.get(i).getBookId());
            if (i < size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Each book is first expanded through getOriginalMarks, and books that yield nothing are
     * dropped. One bid/restype pair is then written per original mark. The array is created before
     * any put, so it is returned non-null.
     */
    public JSONArray getBooksRes() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            List<Mark> originalMarks = new ArrayList<Mark>();
            for (int i = 0; i < markList.size(); i++) {
                Mark mark = markList.get(i);
                List<Mark> tmpMarks = BookmarkHandle.getInstance().getOriginalMarks(mark);
                if (tmpMarks != null && tmpMarks.size() > 0) {
                    originalMarks.addAll(tmpMarks);
                }
            }
            for (Mark mark : originalMarks) {
                JSONObject json = new JSONObject();
                json.put("bid", mark.getBookId());
                json.put("restype", getMarkResourceType(mark.getType()));
                jsonArray.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * 资源类型：9 -> 3，8 -> 2，10 -> 5，其他 -> 1
     */
    public static int getMarkResourceType(int oldType) {
        if (oldType == 9) {
            return 3;
        } else if (oldType == 8) {
            return 2;
        } else if (oldType == 10) {
            return 5;
        }
        return 1;
    }

    /**
     * Same expansion as the instance method, but applied to any list. A null list returns null
     * instead of an empty array.
     */
    public static JSONArray getBooksRes(List<Mark> markList) {
        JSONArray jsonArray = null;
        try {
            if (markList != null) {
                jsonArray = new JSONArray();
                List<Mark> originalMarks = new ArrayList<Mark>();
                for (int i = 0; i < markList.size(); i++) {
                    Mark mark = markList.get(i);
                    List<Mark> tmpMarks = BookmarkHandle.getInstance().getOriginalMarks(mark);
                    if (tmpMarks != null && tmpMarks.size() > 0) {
                        originalMarks.addAll(tmpMarks);
                    }
                }
                for (Mark mark : originalMarks) {
                    JSONObject json = new JSONObject();
                    json.put("bid", mark.getBookId());
                    json.put("restype", getMarkResourceType(mark.getType()));
                    jsonArray.put(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    public String toString() {
        return "BookShelfBookCategory{" + "categoryName='" + categoryName + '\'' + ", mId='" + mId
                + '\'' + ", lastTime='" + latestOperateTime + '\'' + '}';
    }

    @Override
    public BookShelfBookCategory setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
        return this;
    }

    /**
     * Reads the fields in a fixed order: books, name, id, sort index, latestOperateTime, operate
     * time, and the checked flag as a byte. Whatever writes the parcel must use this same order.
     */
    protected BookShelfBookCategory(Parcel in) {
        markList = new ArrayList<Mark>();
        in.readList(markList, Mark.class.getClassLoader());
        categoryName = in.readString();
        mId = in.readString();
        mSortIndex = in.readInt();
        latestOperateTime = in.readLong();
        mOperateTime = in.readLong();
        isChecked = in.readByte() != 0;
    }
}

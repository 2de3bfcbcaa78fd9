/*
 * A bookshelf group node that holds a synchronized list of Marks. Its aggregate times (add,
 * update, operate and read times) are computed as the maximum over its members, and most of these
 * are cached into the inherited fields. doSort orders the members by a mode taken from the live
 * bus or from saved config. getJsonObjectForSync and getBooksRes turn the group into JSON for
 * syncing and for resource lookups.
 */
package com.xx.reader.bookshelf.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.BookShelfComparators;
import com.xx.reader.bookshelf.SortBy;
import com.xx.reader.bookshelf.config.XXBookShelfConfig;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.ixlefen.baseutil.livedatabus.LiveDataBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书本分组
 */

public class BookShelfBookCategory extends BookShelfNode {

    private static final String TAG = "BookShelfBookCategory";

    /**
     * A synchronized list; the add(Mark) and clear methods also lock this object.
     */
    private List<Mark> markList = Collections.synchronizedList(new ArrayList<Mark>());
    // 默认设置一个随机范围内的分组id
    private int defaultId = 10000000;
    private SortBy sortBy = SortBy.LATEST_ADD;

    private String categoryName;

    /**
     * Picks a random id in a range of 1001 values: Math.random() lies in [0,1), multiplied by 1001
     * and added to 10000000, then truncated, which gives 10000000 to 10001000 inclusive.
     */
    public BookShelfBookCategory() {
        int max = (defaultId + 1000);
        int min = defaultId;
        this.mId = String.valueOf((int) (Math.random() * (max - min + 1) + defaultId));
    }

    public synchronized void add(Mark mark) {
        markList.add(mark);
    }

    public void addAll(List<Mark> markList) {
        this.markList.addAll(markList);
    }

    public void clear() {
        synchronized (this) {
            markList.clear();
        }
    }

    /**
     * A sort type posted on the "xx_bookshelf_sort_type" bus takes precedence over the saved
     * config; any type other than the three named ones sorts by operate time.
     */
    public void doSort() {
        // 书籍列表排序
        SortBy sortType = (SortBy) LiveDataBus.getInstance().with("xx_bookshelf_sort_type").getValue();
        if (sortType == null) {
            sortType = SortBy.typeOf(XXBookShelfConfig.getSortMode());
        }
        if (sortType == SortBy.LATEST_ADD) {
            Collections.sort(markList, BookShelfComparators.byAddTime);
        } else if (sortType == SortBy.LATEST_READ) {
            Logger.i(TAG, "分组 categoryName = " + categoryName + " doSort sortBy = SortBy.LATEST_READ");
            Collections.sort(markList, BookShelfComparators.byLastReadTime);
        } else if (sortType == SortBy.LATEST_UPDATE) {
            Logger.i(TAG, "分组 categoryName = " + categoryName + " doSort sortBy = SortBy.LATEST_UPDATE");
            Collections.sort(markList, BookShelfComparators.byLastUpdateTime);
        } else {
            Collections.sort(markList, BookShelfComparators.byOperateTime);
        }
    }

    public Mark get(int i) {
        return markList.get(i);
    }

    public void add(int position, Mark xx) {
        markList.add(position, xx);
    }

    /**
     * When no member has a positive add time, for example in an empty group, the last stored value
     * is returned unchanged; otherwise the maximum is cached and returned.
     */
    @Override
    public long getAddBookShelfTime() {
        long time = 0;
        for (Mark mark : markList) {
            time = Math.max(mark.getAddBookShelfTime(), time);
        }
        if (time <= 0) {
            return mAddBookShelfTime;
        } else {
            mAddBookShelfTime = time;
            return time;
        }
    }

    /**
     * Comma-joins member book ids: members 12 and 34 give "12,34".
     */
    public String getBookIds() {
        StringBuilder sb = new StringBuilder();
        int size = markList.size();
        for (int i = 0; i < size; i++) {
            sb.append(markList.get(i).getBookId());
            if (i < size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * For each member, BookmarkHandle supplies its resource marks, and each becomes a {bid,
     * restype} object. The array is created before the loop, so only a JSONException thrown while
     * it is being constructed would leave it null.
     */
    public JSONArray getBooksRes() {
        JSONArray jArray = null;
        try {
            jArray = new JSONArray();
            List<Long> deletedBids = new ArrayList<>();
            for (int i = 0; i < markList.size(); i++) {
                Mark xx = markList.get(i);
                List<Mark> resList = BookmarkHandle.getInstance().getResMarks(xx);
                if (resList != null && resList.size() > 0) {
                    for (Mark res : resList) {
                        JSONObject obj = new JSONObject();
                        obj.put("bid", res.getBookId());
                        obj.put("restype", getMarkResourceType(res.getType()));
                        jArray.put(obj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }

    public int getCheckedCount() {
        int count = 0;
        for (Mark mark : markList) {
            if (mark.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a new list holding the checked members, in list order.
     */
    public List<BookShelfNode> getCheckedData() {
        List<BookShelfNode> checkedItems = new ArrayList<>();
        for (Mark mark : markList) {
            if (mark.isChecked()) {
                checkedItems.add(mark);
            }
        }
        return checkedItems;
    }

    @Override
    public boolean isCategory() {
        return true;
    }

    /**
     * Parses mId with Long.valueOf, so a non-numeric id throws NumberFormatException.
     */
    public long getIdLongValue() {
        return Long.valueOf(mId);
    }

    /**
     * The group entry uses the raw latestOperateTime field, not the computed getLatestOperateTime.
     */
    @Override
    public JSONObject getJsonObjectForSync() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupId", mId);
            // Falls back to the name "分组" when categoryName is null or empty.
            jsonObject.put("groupName", TextUtils.isEmpty(categoryName) ? "分组" : categoryName);
            jsonObject.put("isTop", mSortIndex);
            jsonObject.put("latestOperateTime", latestOperateTime);

            JSONArray jsonArray = new JSONArray();
            for (Mark mark : markList) {
                JSONObject markObject = new JSONObject();
                markObject.put("bookId", mark.getBookId());
                // Every book carries the group's mSortIndex, not its own.
                markObject.put("isTop", mSortIndex);
                markObject.put("restype", getMarkResourceType(mark.getType()));
                markObject.put("bookshelfLatestOperateTime", mark.getLatestOperateTime());
                markObject.put("groupLatestOperateTime", mark.getLatestOperateTimeInCategory());
                jsonArray.put(markObject);
            }
            jsonObject.put("books", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 得到分组的最后一次阅读时间，采用组内的最大阅读时间作为分组的阅读时间
     */
    @Override
    public synchronized long getLastReadTime() {
        long time = 0;
        // Iterates over a copy, so changes to markList during the loop do not affect it; returns 0
        // for an empty group and does not cache the result.
        List<Mark> tempList = new ArrayList<>(markList);
        for (Mark mark : tempList) {
            if (mark == null) {
                continue;
            }
            time = Math.max(mark.getLastReadTime(), time);
        }
        return time;
    }

    /**
     * Caches the maximum member update time into mLastUpdateTime; an empty group gives 0.
     */
    @Override
    public long getLastUpdateTime() {
        long time = 0;
        for (Mark mark : markList) {
            time = Math.max(mark.getLastUpdateTime(), time);
        }
        mLastUpdateTime = time;
        return time;
    }

    /**
     * Overrides the lazy field logic in BookShelfNode: a group always reports the current maximum
     * member operate time.
     */
    @Override
    public long getLatestOperateTime() {
        return getOperateTime();
    }

    /**
     * Returns the live list, so caller changes alter this group directly.
     */
    public List<Mark> getMarkList() {
        return markList;
    }

    @Override
    public String getMoreInfo() {
        return "我是分组信息";
    }

    @Override
    public String getName() {
        return categoryName;
    }

    /**
     * Skips null members and caches the maximum into mOperateTime; an empty group gives 0.
     */
    @Override
    public long getOperateTime() {
        long maxTime = 0L;
        for (Mark mark : markList) {
            if (mark == null) {
                continue;
            }
            maxTime = Math.max(mark.getOperateTime(), maxTime);
        }
        mOperateTime = maxTime;
        return maxTime;
    }

    @Override
    public int getSize() {
        return markList.size();
    }

    /**
     * Returns the first member in list order that has new content, or null when none has.
     */
    public Mark getUpdateBook() {
        for (Mark mark : markList) {
            if (mark != null && mark.hasNewContent()) {
                return mark;
            }
        }
        return null;
    }

    public int getUpdateCount() {
        int count = 0;
        for (Mark mark : markList) {
            if (mark != null && mark.hasNewContent()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns false as soon as one non-null member has the flag -1; an empty group returns true.
     */
    public boolean isAllPreCollectionBook() {
        for (Mark mark : markList) {
            if (mark != null && mark.getmIsPrecollection() == -1) {
                return false;
            }
        }
        return true;
    }

    public boolean remove(Mark xx) {
        return markList.remove(xx);
    }

    public Mark remove(int i) {
        return markList.remove(i);
    }

    public void resetChildLatestOperateTime() {
        for (Mark mark : markList) {
            mark.resetLatestOperateTimeInCategory();
        }
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public BookShelfBookCategory setSortIndex(int sortIndex) {
        mSortIndex = sortIndex;
        return this;
    }

    public BookShelfBookCategory(long id) {
        this.mId = String.valueOf(id);
    }

    /**
     * Maps mark types to resource types: 9 gives 3, 8 gives 2, 10 gives 5, and any other type
     * gives 1.
     */
    public static int getMarkResourceType(int type) {
        return type == 9 ? 3 : (type == 8 ? 2 : (type == 10 ? 5 : 1));
    }

    /**
     * Static form of getBooksRes: it returns null when the list is null, and otherwise an array of
     * {bid, restype} objects for the members' resource marks.
     */
    public static JSONArray getBooksRes(List<Mark> markList) {
        JSONArray jArray = null;
        try {
            if (markList != null) {
                jArray = new JSONArray();
                List<Long> deletedBids = new ArrayList<>();
                for (int i = 0; i < markList.size(); i++) {
                    Mark xx = markList.get(i);
                    List<Mark> resList = BookmarkHandle.getInstance().getResMarks(xx);
                    if (resList != null && resList.size() > 0) {
                        for (Mark res : resList) {
                            JSONObject obj = new JSONObject();
                            obj.put("bid", res.getBookId());
                            obj.put("restype", getMarkResourceType(res.getType()));
                            jArray.put(obj);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }

    @Override
    public String toString() {
        return "BookShelfBookCategory{" +
                "categoryName='" + categoryName + '\'' +
                ", mId='" + mId + '\'' +
                ", lastTime='" + latestOperateTime + '\'' +
                '}';
    }

    /**
     * Reads fields in a fixed order, so the Parcel must have been written in the same order;
     * markList becomes a plain ArrayList here instead of a synchronized one.
     */
    protected BookShelfBookCategory(Parcel in) {
        markList = new ArrayList();
        in.readList(markList, Mark.class.getClassLoader());
        categoryName = in.readString();
        mId = in.readString();
        mSortIndex = in.readInt();
        latestOperateTime = in.readLong();
        mOperateTime = in.readLong();
        isChecked = in.readByte() != 0;
    }

}

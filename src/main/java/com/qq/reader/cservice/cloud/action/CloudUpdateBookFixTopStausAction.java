/*
 * Cloud action that sets or clears the fix-top status on a list of books, sent as
 * "updateFixTopStatus". The book ids go into "bookIdArrays". Optional per-book resource info goes
 * into "booksInfo" and comes from marks or from a separately set BatAddBookInfo list. Two actions
 * are treated as the same when they cover the same set of ids; equals also requires the same
 * method and isTop value.
 */
package com.qq.reader.cservice.cloud.action;

import com.xx.reader.bookshelf.model.BatAddBookInfo;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudUpdateBookFixTopStausAction extends CloudSyncSingleBookAction {

    private List<Long> bookIds = null;
    private List<Mark> marks;
    private List<BatAddBookInfo> bookInfoList;

    public CloudUpdateBookFixTopStausAction(List<Long> bookIds, int isTop) {
        // All single-book constructor arguments are -1 here; the books are identified through
        // bookIds instead.
        super(-1L, -1L, -1, -1L, -1);
        this.bookIds = bookIds;
        method = "updateFixTopStatus";
        setIsTop(isTop);
    }

    public CloudUpdateBookFixTopStausAction(List<Long> bookIds, int isTop, List<Mark> marks) {
        super(-1L, -1L, -1, -1L, -1);
        this.bookIds = bookIds;
        method = "updateFixTopStatus";
        setIsTop(isTop);
        this.marks = marks;
    }

    /**
     * Returns null for a null list; if a put fails, the array built so far is returned.
     */
    private JSONArray toBookInfoArray(List<BatAddBookInfo> bookInfos) {
        JSONArray array = null;
        if (bookInfos != null) {
            try {
                array = new JSONArray();
                for (int i = 0; i < bookInfos.size(); i++) {
                    BatAddBookInfo bookInfo = bookInfos.get(i);
                    JSONObject o = new JSONObject();
                    o.put("bid", bookInfo.getBookId());
                    o.put("restype", bookInfo.getType());
                    array.put(o);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public List<Long> getBookIds() {
        return bookIds;
    }

    /**
     * Matches when both lists are non-null, the same size, and every id here occurs in the other
     * list, so order is ignored. Duplicates are not counted: [1,1] against [1,2] passes because
     * the sizes match and 1 is found twice.
     */
    public boolean isSameBookIds(CloudUpdateBookFixTopStausAction action) {
        List<Long> otherBookIds = action.getBookIds();
        if (bookIds != null && otherBookIds != null && bookIds.size() == otherBookIds.size()) {
            Iterator<Long> it = bookIds.iterator();
            while (it.hasNext()) {
                if (!otherBookIds.contains(it.next()))
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isSameAction(Object o) {
        if (o instanceof CloudUpdateBookFixTopStausAction) {
            return isSameBookIds((CloudUpdateBookFixTopStausAction) o);
        }
        return false;
    }

    @Override
    public JSONObject toJson() {
        // method and isTop are written directly here rather than through super.toJson.
        JSONObject o = new JSONObject();
        try {
            o.put("method", getMethod());
            o.put("isTop", getIsTop());
            // With null bookIds, only method and isTop are sent and any book info is dropped.
            if (bookIds != null) {
                JSONArray array = new JSONArray();
                for (Long id : bookIds) {
                    array.put(id);
                }
                o.put("bookIdArrays", array);

                // marks take priority over bookInfoList; when both are null or empty, "booksInfo"
                // is omitted.
                if (marks != null && marks.size() > 0) {
                    o.put("booksInfo", BookShelfBookCategory.getBooksRes(marks));
                } else if (bookInfoList != null && bookInfoList.size() > 0) {
                    JSONArray array2 = toBookInfoArray(bookInfoList);

                    o.put("booksInfo", array2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        // Stricter than isSameAction, because the isTop value must also match.
        if (o instanceof CloudUpdateBookFixTopStausAction) {
            if (method.equals(((CloudUpdateBookFixTopStausAction) o).getMethod()) &&
                    isSameBookIds((CloudUpdateBookFixTopStausAction) o) &&
                    getIsTop() == ((CloudUpdateBookFixTopStausAction) o).getIsTop()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only read by toJson, and only when marks is null or empty.
     */
    public void setBookInfoList(List<BatAddBookInfo> bookInfoList) {
        this.bookInfoList = bookInfoList;
    }
}

/*
 * Batch "add" request for several books at once, driven by a list of BatAddBookInfo. getBookIds
 * projects the list to ids, and equals compares method, type, resType and the id sets. toJsonArray
 * turns each entry into its own JSON object. The parent receives book id -1 and timestamp 1, since
 * no single book applies.
 */
package com.qq.reader.cservice.cloud.action;

import com.xx.reader.bookshelf.model.BatAddBookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudBatAddBookAction extends CloudSyncSingleBookAction {

    /**
     * Kept by reference, so later changes to the caller's list show up in ids, equality and JSON.
     */
    private final List<BatAddBookInfo> bookInfos;
    public CloudBatAddBookAction(List<BatAddBookInfo> bookInfos) {
        super(-1L, 1L, 0, 0L);
        this.method = "add";
        this.subType = 1;
        this.bookInfos = bookInfos;
    }

    /**
     * Returns false when the counts differ, then checks that each of this action's ids occurs in
     * the other list. Order is ignored, so [3,5] matches [5,3]. Membership is checked per id
     * rather than per count, so [3,3] also matches [3,5].
     */
    private boolean hasSameBookIds(CloudBatAddBookAction cloudSyncAction) {
        List<Long> ids = getBookIds();
        List<Long> otherIds = cloudSyncAction.getBookIds();
        if(this.bookInfos.size() != otherIds.size())
            return false;

        for(Long id : ids) {
            if(!otherIds.contains(id)) {
                return false;
            }
        }
        return true;
    }

    public List<Long> getBookIds() {
        List<Long> ids = new ArrayList<>();
        for(BatAddBookInfo b : bookInfos) {
            ids.add(b.getBookId());
        }
        return ids;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null)
            return false;

        if(!(obj instanceof CloudBatAddBookAction))
            return false;

        // Two batches are equal when method, type and resType match and they hold the same book
        // ids in any order.
        return this.method.equals(((CloudBatAddBookAction)obj).getMethod()) &&
                hasSameBookIds((CloudBatAddBookAction)obj) &&
                this.type == ((CloudBatAddBookAction)obj).getType() &&
                this.resType == ((CloudBatAddBookAction)obj).getSyncResType();
    }

    /**
     * Each entry becomes an object with method, bookid, updatetime, offset, chapterid, pictureid
     * and resType, each taken from that entry's getters. A JSONException stops the loop and
     * returns the entries built so far.
     */
    public JSONArray toJsonArray()
    {
        JSONArray jsonArray = new JSONArray();
        try
        {
            for(BatAddBookInfo b : bookInfos) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("method", getMethod());
                jsonObject.put("bookid", b.getBookId());
                jsonObject.put("updatetime", b.getSortTime());
                jsonObject.put("offset", b.getStatus());
                jsonObject.put("chapterid", b.getCount());
                jsonObject.put("pictureid", b.getBookName());
                jsonObject.put("resType", b.getType());
                jsonArray.put(jsonObject);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public List<BatAddBookInfo> getBookInfos() {
        return this.bookInfos;
    }
}

/*
 * Builds the request that moves books out of shelf groups into one target group. The constructor
 * converts the sync actions into a JSON body once and keeps it in jsonString, and the request
 * hooks send that string as a JSON POST. Only transfer actions contribute. Each one writes a
 * groupInfo array with one entry per source group listing that group's books, plus targetGroupId.
 */
package com.xx.reader.cservice.cloud;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryTransferBookAction;
import com.qq.reader.cservice.cloud.action.CloudSyncAbstractAction;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转移分组相关Task
 */

public class XXCloudSynTransferGroupTask extends ReaderProtocolJSONTask {
    private static final long serialVersionUID = 1L;

    /**
     * Written when the task is serialized; it holds the body built in the constructor.
     */
    private String jsonString;

    /**
     * The body is computed once here and stored as a string, so later changes to the actions do
     * not reach the request.
     */
    public XXCloudSynTransferGroupTask(ReaderJSONNetTaskListener listener
            , long tid
            , List<CloudSyncAbstractAction> list) {
        super(listener);
        setTid(tid);
        this.mUrl = ServerUrl.BookShelf.transferUrl;
        jsonString = getUpListString(list);
        Logger.i("XXCloudSynTransferGroupTask", jsonString);
        setFailedType(1);
    }

    /**
     * Every transfer action writes groupInfo and targetGroupId, so a later one replaces an earlier
     * one's keys. For example, group 5 holding book 12 of type 1, moved to group 9, gives
     * {"groupInfo":[{"groupId":5,"books":[{"bookId":12,"resType":1}]}],"targetGroupId":9}.
     */
    private String getUpListString(List<CloudSyncAbstractAction> list) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            for (CloudSyncAbstractAction action : list) {
                if (action instanceof CloudBookCategoryTransferBookAction) {
                    CloudBookCategoryTransferBookAction transferCategory = (CloudBookCategoryTransferBookAction) action;
                    List<BookShelfBookCategory> bookShelfBookCategories = transferCategory.getCategories();
                    JSONArray arr = new JSONArray();

                    // A null category list is treated as empty, so the body still carries
                    // groupInfo [] together with the target group.
                    if (bookShelfBookCategories == null) {
                        bookShelfBookCategories = new ArrayList<>();
                    }

                    for (BookShelfBookCategory category : bookShelfBookCategories) {
                        // Null categories and null marks are skipped instead of failing the whole
                        // body.
                        if (category == null) {
                            continue;
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("groupId", category.getIdLongValue());
                        List<Mark> markList = category.getMarkList();
                        JSONArray markArray = new JSONArray();
                        for (Mark mark : markList) {
                            if (mark == null) continue;
                            JSONObject markObj = new JSONObject();
                            markObj.put("bookId", mark.getBookId());
                            markObj.put("resType", mark.getType());
                            markArray.put(markObj);
                        }
                        obj.put("books", markArray);
                        arr.put(obj);
                    }

                    jsonObject.put("groupInfo", arr);
                    jsonObject.put("targetGroupId", transferCategory.getToGroupId());
                }

            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached only after a JSONException, and the request content is then null.
        return null;
    }

    @Override
    protected boolean interuptNoConn() {
        return true;
    }

    protected boolean isNeedSaveFailedTaskToDisk() {
        return true;
    }

    @Override
    public String getRequestContent() {
        return jsonString;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}

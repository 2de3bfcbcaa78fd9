/*
 * Reports book deletions to the server: the constructor flattens the categories of every
 * CloudBatDelBookAction in the action list into one JSON body, which the task later POSTs to the
 * delete URL. Each category becomes a group carrying its id and the bookId and resType of its
 * non-null marks. The body string is built once and kept in jsonString; the task id is set first,
 * and the request uses the headers held in mHeaders.
 */
package com.xx.reader.cservice.cloud;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.action.CloudBatDelBookAction;
import com.qq.reader.cservice.cloud.action.CloudSyncAbstractAction;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息流删除书籍的提交任务
 *
 */
public class XXCloudCommitDelBookShelfTask extends ReaderProtocolJSONTask {

    private static final long serialVersionUID = 1L;

    /**
     * Request body fixed at construction; null when building the JSON threw.
     */
    private String jsonString;

    /**
     * 信息流任务提交删除书架书籍(
     *
     * @param listener
     * @param tagId
     *            任务id
     * @param taskList
     *            动作集
     */
    public XXCloudCommitDelBookShelfTask(ReaderJSONNetTaskListener listener,
                                         long tagId,
                                         List<CloudSyncAbstractAction> taskList) {
        super(listener);
        setTid(tagId);
        mUrl = ServerUrl.BookShelf.deleteUrl;
        jsonString = getUpListString(taskList);
        Logger.i("XXCloudCommitDelBookShelfTask ", jsonString);
        setFailedType(1);
    }

    /**
     * One groupArray is shared by all actions, so groups from several delete actions pile up in
     * order. Example: two delete actions with one category each, holding two and one marks, give a
     * groupInfo of two groups with two and one books. An empty taskList leaves data empty and
     * returns "{}", while a non-empty list with no delete actions returns groupInfo as an empty
     * array. Actions of other types, null categories lists and null category entries add nothing.
     */
    private String getUpListString(List<CloudSyncAbstractAction> taskList) {
        String jsonString = null;

        try {
            JSONObject data = new JSONObject();
            JSONArray groupArray = new JSONArray();
            for (CloudSyncAbstractAction task : taskList) {
                if (task instanceof CloudBatDelBookAction) {
                    CloudBatDelBookAction action = (CloudBatDelBookAction) task;
                    List<BookShelfBookCategory> categories = action.getCategories();
                    if (categories != null) {
                        for (BookShelfBookCategory category : categories) {
                            if (category == null) {
                                continue;
                            }
                            JSONObject pDataObj = new JSONObject();
                            pDataObj.put("groupId", category.getIdLongValue());
                            List<Mark> markList = category.getMarkList();
                            JSONArray itemArray = new JSONArray();
                            for (Mark mark : markList) {
                                if (mark == null) {
                                    continue;
                                }
                                JSONObject itemObject = new JSONObject();
                                itemObject.put("bookId", mark.getBookId());
                                itemObject.put("resType", mark.getType());
                                itemArray.put(itemObject);
                            }

                            pDataObj.put("books", itemArray);

                            groupArray.put(pDataObj);
                        }
                    }
                }

                // 每个动作之后都写入分组信息,包括非删除动作
                data.put("groupInfo", groupArray);
            }
            jsonString = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }


    @Override
    public HashMap<String, String> getBasicHeader() {
        // Hands back the inherited mHeaders field directly; no copy is made here.
        return mHeaders;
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

    @Override
    protected boolean interuptNoConn() {
        return true;
    }

    protected boolean isNeedSaveFailedTaskToDisk() {
        return true;
    }
}

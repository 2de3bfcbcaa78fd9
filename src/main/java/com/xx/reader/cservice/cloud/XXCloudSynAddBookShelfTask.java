/*
 * Pushes books added to the shelf up to the server: the constructor turns the add actions in the
 * given list into one JSON body, and the task POSTs that string to the add URL. Bulk and single
 * add actions both contribute books with an id, type, ccid, offset and update time. The task id is
 * set before the body is built, the body is logged, and the request uses the headers in mHeaders.
 */
package com.xx.reader.cservice.cloud;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.action.CloudAddBookAction;
import com.qq.reader.cservice.cloud.action.CloudBatAddBookAction;
import com.qq.reader.cservice.cloud.action.CloudSyncAbstractAction;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BatAddBookInfo;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息流把固定到书架上的临时书籍同步到服务器端
 *
 */
public class XXCloudSynAddBookShelfTask extends ReaderProtocolJSONTask {

    private static final long serialVersionUID = 1L;

    /**
     * Built once in the constructor; stays null if building the JSON threw.
     */
    private String jsonString;

    /**
     * 信息流任务提交同步书籍书架(
     *
     * @param listener
     * @param tagId
     *            任务id
     * @param taskList
     *            动作集
     */
    public XXCloudSynAddBookShelfTask(ReaderJSONNetTaskListener listener,
                                      long tagId,
                                      List<CloudSyncAbstractAction> taskList) {
        super(listener);
        setTid(tagId);
        mUrl = ServerUrl.BookShelf.addUrl;
        jsonString = getUpListString(taskList);
        Logger.i("XXCloudSynAddBookShelfTask", jsonString);
        setFailedType(1);
    }

    /**
     * A CloudBatAddBookAction sends all of its book infos, and a CloudAddBookAction sends one
     * book. Both use groupId -100. The books of all matching actions in taskList are collected
     * into one group and sent together. Other action types are ignored, and an empty list
     * gives "{}".
     */
    private String getUpListString(List<CloudSyncAbstractAction> taskList) {
        String jsonString = null;

        try {
            JSONObject data = new JSONObject();
            // Shared books array: every group object below points at this same array, so each
            // action appends to it and the last groupInfo written carries all books. Example: a
            // bulk action with two books followed by a single add action gives one group with
            // three books.
            JSONArray allBooks = new JSONArray();
            for (CloudSyncAbstractAction task : taskList) {
                if (task instanceof CloudBatAddBookAction) {
                    CloudBatAddBookAction action = (CloudBatAddBookAction) task;
                    JSONArray groupArray = new JSONArray();

                    JSONObject pDataObj = new JSONObject();
                    pDataObj.put("groupId", -100);
                    List<BatAddBookInfo> markList = action.getBookInfos();
                    JSONArray itemArray = allBooks;
                    for (BatAddBookInfo mark : markList) {
                        if (mark == null) {
                            continue;
                        }
                        JSONObject itemObject = new JSONObject();

                        itemObject.put("bookId", mark.getBookId());
                        itemObject.put("resType", mark.getType());
                        // ccid takes the operate time when it is positive, otherwise the count;
                        // for example, operate time 0 and count 12 give ccid 12, while operate
                        // time 5 gives 5.
                        if (mark.getOperateTime() > 0) {
                            itemObject.put("ccid", mark.getOperateTime());
                        } else {
                            itemObject.put("ccid", mark.getCount());
                        }
                        itemObject.put("offset", mark.getStatus());
                        long time = mark.getSortTime();
                        // A sort time below 1, such as 0, is replaced by the current time in
                        // milliseconds, so each bulk book carries a real updatetime.
                        if (time < 1) {
                            time = System.currentTimeMillis();
                        }
                        itemObject.put("updatetime", time);
                        itemArray.put(itemObject);
                    }
                    pDataObj.put("books", itemArray);

                    groupArray.put(pDataObj);
                    // Each matching action rewrites groupInfo with a new one-group array; earlier
                    // arrays are dropped, but their books remain in allBooks.
                    data.put("groupInfo", groupArray);
                } else if (task instanceof CloudAddBookAction) {
                    CloudAddBookAction action = (CloudAddBookAction) task;
                    JSONArray groupArray = new JSONArray();
                    JSONObject pDataObj = new JSONObject();
                    pDataObj.put("groupId", -100);
                    long itemArrayBookId = action.getBookId();
                    JSONArray itemArray = allBooks;
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("bookId", itemArrayBookId);
                    itemObject.put("resType", action.getResType());
                    // For a single add, ccid comes from the action's update time and updatetime
                    // comes from its timestamp, with no fallback for zero values.
                    itemObject.put("ccid", action.getUpdateTime());
                    itemObject.put("offset", action.getOffset());
                    itemObject.put("updatetime", action.getTimestamp());
                    itemArray.put(itemObject);
                    pDataObj.put("books", itemArray);
                    groupArray.put(pDataObj);
                    data.put("groupInfo", groupArray);
                }

            }
            jsonString = data.toString();
        } catch (JSONException e) {
            // On JSONException the stack trace is printed and null is returned, so
            // getRequestContent returns null.
            e.printStackTrace();
        }

        return jsonString;
    }


    @Override
    public HashMap<String, String> getBasicHeader() {
        // Returns the inherited mHeaders field directly; no copy is made here.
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

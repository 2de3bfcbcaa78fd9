/*
 * Reports group deletions to the server by POSTing a JSON body, built once in the constructor, to
 * the group delete URL. The body lists groups taken from the categories of CloudBatDelBookAction
 * entries, each with its id and the bookId and resType of its non-null marks. The task id is set
 * before the body is built, and the request uses the headers in mHeaders.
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
 * 信息流删除分组的提交任务
 *
 */
public class XXCloudCommitDelGroupBookShelfTask extends ReaderProtocolJSONTask {

    private static final long serialVersionUID = 1L;

    /**
     * Built once in the constructor; null if a JSONException occurred.
     */
    private String jsonString;

    /**
     * @param listener
     * @param tagId
     *            任务id
     * @param taskList
     *            动作集
     */
    public XXCloudCommitDelGroupBookShelfTask(ReaderJSONNetTaskListener listener,
                                              long tagId,
                                              List<CloudSyncAbstractAction> taskList) {
        super(listener);
        setTid(tagId);
        mUrl = ServerUrl.BookShelf.groupDeleteUrl;
        jsonString = getUpListString(taskList);
        Logger.i("XXCloudCommitDelBookShelfTask", jsonString);
        setFailedType(1);
    }

    /**
     * Unlike the book delete task, a fresh groupArray is made for each action and put under
     * groupInfo, replacing what an earlier action wrote. So only the last delete action with a
     * non-null categories list decides the groups sent. Example: action A with groups 1 and 2,
     * then action B with group 3, sends groupInfo [group 3]. With no such action the result is
     * "{}".
     */
    private String getUpListString(List<CloudSyncAbstractAction> taskList) {
        String jsonString = null;

        try {
            JSONObject data = new JSONObject();
            for (CloudSyncAbstractAction task : taskList) {
                if (!(task instanceof CloudBatDelBookAction)) {
                    continue;
                }

                CloudBatDelBookAction action = (CloudBatDelBookAction) task;
                List<BookShelfBookCategory> categories = action.getCategories();
                if (categories == null) {
                    continue;
                }
                JSONArray groupArray = new JSONArray();

                for (BookShelfBookCategory category : categories) {
                    if (category == null) continue;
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
        // Returns the inherited mHeaders field directly, with no copy made here.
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

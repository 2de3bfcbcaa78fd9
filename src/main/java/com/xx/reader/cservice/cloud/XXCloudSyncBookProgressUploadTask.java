/*
 * Builds the request that uploads reading positions for books. The constructor turns the sync
 * actions into a JSON body once, stores it in jsonString, and the request hooks send it as a JSON
 * POST. Each progress action becomes an object holding the book id, offset, progress as ccid,
 * timestamp as updatetime, and resource type.
 */
package com.xx.reader.cservice.cloud;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.action.CloudProgressUpLoadAction;
import com.qq.reader.cservice.cloud.action.CloudSyncAbstractAction;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传阅读进度Task
 */

public class XXCloudSyncBookProgressUploadTask extends ReaderProtocolJSONTask {

    private static final String TAG = "XXCloudSyncBookProgressUploadTask";

    private static final long serialVersionUID = 1L;

    /**
     * Written when the task is serialized; it holds the body built in the constructor.
     */
    private String jsonString;
    /**
     * The body is fixed at construction, so each action must already hold its final values when
     * the task is created.
     */
    public XXCloudSyncBookProgressUploadTask(ReaderJSONNetTaskListener listener
            , long tid
            , List<CloudSyncAbstractAction> list) {
        super(listener);
        setTid(tid);
        this.mUrl = ServerUrl.BookShelf.readingProcessAddUrl;
        jsonString = getUpListString(list);
        Logger.i(TAG, jsonString);
        setFailedType(1);
    }

    /**
     * Every progress action writes a new one-element books array under the same key, so with
     * several progress actions only the last one's position is sent. A list with no progress
     * actions gives "{}".
     */
    private String getUpListString(List<CloudSyncAbstractAction> list) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            for (CloudSyncAbstractAction action : list) {
                if (action instanceof CloudProgressUpLoadAction) {
                    CloudProgressUpLoadAction progressAction = (CloudProgressUpLoadAction) action;

                    if (progressAction == null) {
                        return "";
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("bookId", progressAction.getBookId());
                    obj.put("offset", progressAction.getOffset());
                    obj.put("ccid", progressAction.getProgress());
                    obj.put("updatetime",progressAction.getTimestamp());
                    obj.put("resType",progressAction.getResType());

                    JSONArray arr = new JSONArray();
                    arr.put(obj);

                    jsonObject.put("books", arr);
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

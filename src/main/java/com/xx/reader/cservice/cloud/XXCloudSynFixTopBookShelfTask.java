/*
 * Builds the request that pins or unpins books or shelf groups on the server. The constructor
 * turns a list of sync actions into a JSON body once and stores it in jsonString. The request
 * hooks then send that string as a JSON POST. Group-pinning actions produce entries with topType
 * 2, book-pinning actions produce entries with topType 1, and any other action is ignored.
 */
package com.xx.reader.cservice.cloud;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryUpdateFixTopStatusAction;
import com.qq.reader.cservice.cloud.action.CloudSyncAbstractAction;
import com.qq.reader.cservice.cloud.action.CloudUpdateBookFixTopStausAction;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架置顶同步task
 */

public class XXCloudSynFixTopBookShelfTask extends ReaderProtocolJSONTask {

    private static final String TAG = "XXCloudSynFixTopBookShelfTask";

    private static final long serialVersionUID = 1L;
    /**
     * Written when the task is serialized; it holds the body built in the constructor.
     */
    private String jsonString;

    /**
     * These are the values written to each entry's topType: 1 for a single book and 2 for a shelf
     * group.
     */
    private static final int TOP_TYPE_BOOK = 1;
    private static final int TOP_TYPE_BOOK_GROUP = 2;


    /**
     * The body is built here, before the task runs, so the action list must be complete at
     * creation; the result may be a JSON string, an empty string or null.
     */
    public XXCloudSynFixTopBookShelfTask(ReaderJSONNetTaskListener listener
            , long tid, List<CloudSyncAbstractAction> list) {
        super(listener);
        setTid(tid);
        this.mUrl = ServerUrl.BookShelf.topUrl;
        jsonString = getUpListString(list);
        Logger.i(TAG, jsonString);
        setFailedType(1);
    }

    /**
     * Each matching action writes the same two keys, books and topNo, so only the last matching
     * action reaches the body. An empty list, or one with no matching actions, gives "{}".
     */
    private String getUpListString(List<CloudSyncAbstractAction> list) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            for (CloudSyncAbstractAction action : list) {
                if (action instanceof CloudBookCategoryUpdateFixTopStatusAction) {
                    CloudBookCategoryUpdateFixTopStatusAction fixTopCategoryAction = (CloudBookCategoryUpdateFixTopStatusAction) action;
                    String groupId = fixTopCategoryAction.getGroupIds();

                    // An empty group id string ends the whole build with an empty body, discarding
                    // whatever earlier actions wrote.
                    if (TextUtils.isEmpty(groupId)) {
                        return "";
                    }

                    // For example, "3,7" gives two entries such as
                    // {"groupId":"3","bookId":"","resType":1,"topType":2}. The ids stay strings,
                    // and String.split drops trailing empty pieces, so "3,7," also gives two
                    // entries.
                    String[] strings = groupId.contains(",") ? groupId.split(",") : new String[]{groupId};

                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < strings.length; i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("groupId", strings[i]);
                        obj.put("bookId", "");
                        obj.put("resType", 1);
                        obj.put("topType", TOP_TYPE_BOOK_GROUP);
                        arr.put(obj);
                    }
                    jsonObject.put("books", arr);
                    jsonObject.put("topNo", fixTopCategoryAction.getTopStatus());

                } else if (action instanceof CloudUpdateBookFixTopStausAction) {
                    CloudUpdateBookFixTopStausAction fixTopCategoryAction = (CloudUpdateBookFixTopStausAction) action;
                    List<Long> bookIds = fixTopCategoryAction.getBookIds();
                    JSONArray arr = new JSONArray();

                    // A null id list ends the build with an empty body, while an empty list gives
                    // books [].
                    if (bookIds == null) {
                        return "";
                    }

                    for (int i = 0; i < bookIds.size(); i++) {
                            JSONObject obj = new JSONObject();
                            // Book entries carry the fixed group id -100, so book 42 becomes
                            // {"groupId":-100,"bookId":42,"resType":1,"topType":1}.
                            obj.put("groupId", -100);
                            obj.put("bookId", bookIds.get(i));
                            obj.put("resType", 1);
                            obj.put("topType", TOP_TYPE_BOOK);
                            arr.put(obj);
                    }
                    jsonObject.put("books", arr);
                    jsonObject.put("topNo", fixTopCategoryAction.getIsTop());
                }
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        return mHeaders;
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

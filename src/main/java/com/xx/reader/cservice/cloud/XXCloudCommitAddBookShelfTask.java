/*
 * Adds bookshelf nodes to the server shelf: the constructor turns the given nodes into a JSON body
 * once, and the task later POSTs that stored string to the add URL. Only nodes that are Mark
 * instances contribute a book, and all of them go into a single group with id -100. The task id
 * passed in is recorded with setTid before the body is built.
 */
package com.xx.reader.cservice.cloud;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息流把固定到书架上的临时书籍同步到服务器端
 *
 */
public class XXCloudCommitAddBookShelfTask extends ReaderProtocolJSONTask {
    private static final String TAG = "XXCloudCommitAddBookShelfTask";
    /**
     * Body computed once in the constructor; null if building the JSON failed.
     */
    private String jsonString;


    /**
     * 信息流任务提交同步书籍书架(
     *
     * @param listener
     * @param tagId        任务id
     * @param bookShelfNodes 动作集
     */
    public XXCloudCommitAddBookShelfTask(ReaderJSONNetTaskListener listener,
                                         long tagId,
                                         List<BookShelfNode> bookShelfNodes) {
        super(listener);
        setTid(tagId);
        jsonString = getUpListString(bookShelfNodes);
        Logger.i(TAG, "XXCloudCommitAddBookShelfTask jsonString:" + jsonString);
        setFailedType(1);
        mUrl = ServerUrl.BookShelf.addUrl;
    }

    /**
     * Builds {"groupInfo":[{"groupId":-100,"books":[...]}]}, where each book has a bookId and a
     * resType. For example, a list holding a Mark, a null and a non-Mark node yields a books array
     * with one entry, and an empty list still yields the group with an empty books array. On
     * JSONException the stack trace is printed and null is returned.
     */
    private String getUpListString(List<BookShelfNode> markList) {
        String jsonString = null;

        try {
            JSONObject data = new JSONObject();
            JSONArray groupArray = new JSONArray();
            JSONObject pDataObj = new JSONObject();
            pDataObj.put("groupId", -100);

            JSONArray itemArray = new JSONArray();
            for (BookShelfNode mark : markList) {
                if (mark == null||!(mark instanceof Mark)) {
                    continue;
                }
                JSONObject itemObject = new JSONObject();
                itemObject.put("bookId", ((Mark)mark).getBookId());
                itemObject.put("resType", ((Mark)mark).getType());
                itemArray.put(itemObject);
            }
            pDataObj.put("books", itemArray);

            groupArray.put(pDataObj);
            data.put("groupInfo", groupArray);
            jsonString = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    protected String getRequestContent() {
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

}

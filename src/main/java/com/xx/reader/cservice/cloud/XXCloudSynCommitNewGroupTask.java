/*
 * Sends a new group and the books placed in it to the server: the constructor builds a JSON body
 * from CloudBookCategoryAction entries, and the task POSTs that string to the group add URL. The
 * body holds the new group's name plus a groupInfo list of categories, each with its id and the
 * bookId and resType of its non-null marks. The task id is set before the body is built, and the
 * body is logged.
 */
package com.xx.reader.cservice.cloud;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryAction;
import com.qq.reader.cservice.cloud.action.CloudSyncAbstractAction;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建新分组然后书籍放入的同步提交
 *
 */
public class XXCloudSynCommitNewGroupTask extends ReaderProtocolJSONTask {

    private static final long serialVersionUID = 1L;

    /**
     * Built once in the constructor; null after a JSONException, or an empty string when a
     * matching action lacks its category data.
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
    public XXCloudSynCommitNewGroupTask(ReaderJSONNetTaskListener listener,
                                        long tagId,
                                        List<CloudSyncAbstractAction> taskList) {
        super(listener);
        setTid(tagId);
        mUrl = ServerUrl.BookShelf.groupAddUrl;
        jsonString = getUpListString(taskList);
        Logger.i("XXCloudSynCommitNewGroupTask", jsonString);
        setFailedType(1);
    }

    /**
     * groupInfo comes from the action's categories list, while groupName comes from its single
     * category. Both keys are overwritten for each matching action, so the last one wins. Example:
     * one action whose category is named N and whose categories hold groups 5 and 6 gives
     * {groupInfo:[group 5, group 6], groupName:N}. No matching action gives "{}".
     */
    private String getUpListString(List<CloudSyncAbstractAction> taskList) {
        String jsonString = null;

        try {
            JSONObject data = new JSONObject();

            for (CloudSyncAbstractAction task : taskList) {
                if (!(task instanceof CloudBookCategoryAction)) {
                    continue;
                }

                CloudBookCategoryAction action = (CloudBookCategoryAction) task;

                BookShelfBookCategory category = action.getCategory();
                List<BookShelfBookCategory> categories = action.getCategories();

                JSONArray groupArray = new JSONArray();

                // A null category or categories on any matching action ends the build with an
                // empty string, discarding anything collected from earlier actions.
                if (category == null){
                    return "";
                }
                if (categories == null) {
                    return "";
                }

                for (BookShelfBookCategory category1 : categories) {
                    if (category1 == null) {
                        continue;
                    }
                    JSONObject pDataObj = new JSONObject();
                    pDataObj.put("groupId", category1.getIdLongValue());
                    List<Mark> markList = category1.getMarkList();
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
                data.put("groupName", category.getName());
            }

            jsonString = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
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

/*
 * Sends a group rename to the server: the constructor reads the category from
 * CloudUpdateBookCategoryNameAction entries into a flat JSON body with groupId and groupName, and
 * the task POSTs it to the group update URL. The body is built once and logged, after the task id
 * is set.
 */
package com.xx.reader.cservice.cloud;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.action.CloudSyncAbstractAction;
import com.qq.reader.cservice.cloud.action.CloudUpdateBookCategoryNameAction;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步分组信息到服务器,POST请求
 *
 */
public class XXCloudSynCategoryGroupNameTask extends ReaderProtocolJSONTask {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction; null when a JSONException was thrown.
     */
    private String jsonString;

    /**
     *
     * @param listener
     * @param tagId
     *            任务id
     * @param taskList
     *            动作集
     */
    public XXCloudSynCategoryGroupNameTask(ReaderJSONNetTaskListener listener,
                                           long tagId,
                                           List<CloudSyncAbstractAction> taskList) {
        super(listener);
        setTid(tagId);
        mUrl = ServerUrl.BookShelf.groupUpdateUrl;
        jsonString = getUpListString(taskList);
        Logger.i("XXCloudSynCategoryGroupNameTask", jsonString);
        setFailedType(1);
    }

    /**
     * The two keys sit at the top level of the body and are overwritten by each matching action,
     * so only the last rename in the list is sent. Example: renaming group 1 to A and then group 2
     * to B sends {groupId:2, groupName:B}. With no rename action the body is "{}".
     */
    private String getUpListString(List<CloudSyncAbstractAction> taskList) {
        String jsonString = null;

        try {
            JSONObject data = new JSONObject();

            for (CloudSyncAbstractAction task : taskList) {
                if (!(task instanceof CloudUpdateBookCategoryNameAction)) {
                    continue;
                }

                CloudUpdateBookCategoryNameAction action = (CloudUpdateBookCategoryNameAction) task;

                BookShelfBookCategory category = action.getCategory();

                data.put("groupId", category.getIdLongValue());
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

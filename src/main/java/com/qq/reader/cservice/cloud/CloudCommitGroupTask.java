/*
 * Network task that POSTs the bookshelf's groups as the JSON body {"groups":[...]}. The last cloud
 * update version is used both as the task id and as the URL query value. The body is built once in
 * the constructor, keeping only BookShelfBookCategory nodes, and getRequestContent returns that
 * stored string on every send.
 */
package com.qq.reader.cservice.cloud;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.readertask.ordinal.ReaderNetTaskHeaderProvider;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudCommitGroupTask extends ReaderProtocolJSONTask {
    private String jsonString;

    public CloudCommitGroupTask(ReaderJSONNetTaskListener listener, long lastCloudUpdateVersion, List<BookShelfNode> nodes) {
        super(listener);
        setTid(lastCloudUpdateVersion);
        // nodes must not be null, since getBodyString iterates it directly.
        this.jsonString = getBodyString(nodes);
        Logger.i("CloudCommitGroupTask", "jsonString:" + this.jsonString);
        setFailedType(1);
        // Version 42, for example, gives CLOUD_COMMIT_GROUP_URL + "42&gzip=0", so the base URL
        // must end right where the version value goes.
        this.mUrl = OldServerUrl.CLOUD_COMMIT_GROUP_URL + lastCloudUpdateVersion + "&gzip=0";
    }

    private String getBodyString(List<BookShelfNode> nodes) {
        try {
            JSONObject bodyObject = new JSONObject();
            JSONArray array = new JSONArray();
            for (BookShelfNode node : nodes) {
                // Other node kinds, such as Mark, are skipped, and an empty list still sends
                // {"groups":[]}.
                if (node instanceof BookShelfBookCategory) {
                    array.put(node.getJsonObjectForSync());
                }
            }
            bodyObject.put("groups", array);
            return bodyObject.toString();
        } catch (JSONException e) {
            // On a JSONException the stored body becomes null.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        // Clearing first rebuilds the headers from scratch on each call, so no value from an
        // earlier request remains.
        this.mHeaders.clear();
        this.mHeaders.putAll(ReaderNetTaskHeaderProvider.buildFullHeaders());
        return this.mHeaders;
    }

    @Override
    protected String getRequestContent() {
        return this.jsonString;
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

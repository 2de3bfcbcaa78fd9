/*
 * Posts a fixed JSON body to the tag page endpoint and asks for a JSON response. The body is built
 * in getRequestContent, and the content type is declared both through getContentType and as an
 * explicit header on top of the base headers.
 */
package com.qq.reader.module.bookstore.qnative.net;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolPagePostGzipJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadNativeTagPageNetDataTask extends ReaderProtocolPagePostGzipJSONTask {

    private static final int PLATFORM = 6;

    /**
     * Points the request at the tag page URL; the request body does not come from postJsonData but
     * from getRequestContent.
     */
    public LoadNativeTagPageNetDataTask(ReaderJSONNetTaskListener listener, JSONObject postJsonData ) {
        super(listener);
        this.mUrl = OldServerUrl.TAG_PAGE_URL;
    }

    /**
     * Leaves mUrl unset, so the caller must call setUrl before queuing, as
     * LoadNativeTagPageDataTask does.
     */
    public LoadNativeTagPageNetDataTask() {
    }

    @Override
    protected boolean interuptNoConn() {
        return true;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        HashMap<String, String> headers = super.getBasicHeader();
        headers.put("Content-Type","application/json");
        return headers;
    }

    @Override
    public String getRequestContent() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sexAttribute", 5);
            jsonObject.put("platform", PLATFORM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

/*
 * Fetches a list of marks by posting a MarkRequestParam as JSON to ServerUrl.markListUrl; the
 * listener is handed to the base ReaderProtocolJSONTask.
 */
package com.xx.reader.bookreader;

import com.xx.reader.api.bean.MarkRequestParam;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetMarkListTask extends ReaderProtocolJSONTask {
    private static final String TAG = "GetMarkListTask";

    private MarkRequestParam param;

    public GetMarkListTask(MarkRequestParam param,
                           ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.param = param;
        mUrl = ServerUrl.markListUrl;
    }

    @Override
    protected String getRequestContent() {
        return JsonUtilKt.toJson(param);
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        // Even this read is sent by POST, since the query travels in the JSON body while mUrl
        // stays a fixed address.
        return "POST";
    }

    @Override
    protected boolean interuptNoConn() {
        return true;
    }
}

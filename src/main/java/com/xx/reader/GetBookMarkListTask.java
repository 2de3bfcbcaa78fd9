/*
 * Network task that POSTs a MarkRequestParam, serialized to JSON, to the bookmark list URL from
 * ServerUrl. The reply goes to the ReaderJSONNetTaskListener passed in.
 */
package com.xx.reader;

import com.xx.reader.api.bean.MarkRequestParam;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetBookMarkListTask extends ReaderProtocolJSONTask {
    private static final String TAG = "GetMarkListTask";
    private MarkRequestParam param;

    public GetBookMarkListTask(MarkRequestParam aParam, ReaderJSONNetTaskListener alistener) {
        super(alistener);
        param = aParam;
        // The URL is fixed from ServerUrl and stored in the inherited mUrl.
        mUrl = ServerUrl.bookmarkListUrl;
    }

    @Override
    protected String getRequestContent() {
        // The body is the whole param as JSON, matching the application/json content type.
        return JsonUtilKt.toJson(param);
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

/*
 * Posts a request to add a mark, built the same way as the other tasks here. The parameter is kept
 * for later serialization and mUrl is set to ServerUrl.markAddUrl, with POST and application/json
 * supplied by overrides.
 */
package com.xx.reader.bookreader;

import com.xx.reader.api.bean.AddMarkRequestParam;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class AddMarkTask extends ReaderProtocolJSONTask {
    private static final String TAG = "AddMarkTask";

    private AddMarkRequestParam param;

    public AddMarkTask(AddMarkRequestParam param,
                       ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.param = param;
        mUrl = ServerUrl.markAddUrl;
    }

    @Override
    protected String getRequestContent() {
        // toJson runs on every call, so edits made to the parameter object after construction
        // still reach the body.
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

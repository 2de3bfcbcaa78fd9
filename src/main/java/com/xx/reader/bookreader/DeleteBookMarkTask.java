/*
 * Posts a bookmark-delete request. The listener goes to the ReaderProtocolJSONTask base, the
 * parameter is held until getRequestContent turns it into JSON, and mUrl points at
 * ServerUrl.bookmarkDelUrl.
 */
package com.xx.reader.bookreader;

import com.xx.reader.api.bean.DeleteBookMarkRequestParam;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class DeleteBookMarkTask extends ReaderProtocolJSONTask {
    private static final String TAG = "DeleteMarkListTask";

    private DeleteBookMarkRequestParam param;

    public DeleteBookMarkTask(DeleteBookMarkRequestParam param,
                              ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.param = param;
        mUrl = ServerUrl.bookmarkDelUrl;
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
        return "POST";
    }

    @Override
    protected boolean interuptNoConn() {
        // Answers true to the base task's interuptNoConn hook, as the other tasks here do.
        return true;
    }
}

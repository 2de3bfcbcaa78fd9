/*
 * Posts a request to add a bookmark. The constructor keeps the parameter object and sets the
 * inherited mUrl, and the overrides tell the base ReaderProtocolJSONTask to send that object as a
 * JSON body by POST.
 */
package com.xx.reader.bookreader;

import com.xx.reader.api.bean.AddBookMarkRequestParam;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class AddBookMarkTask extends ReaderProtocolJSONTask {
    private static final String TAG = "AddBookMarkTask";

    private AddBookMarkRequestParam param;

    public AddBookMarkTask(AddBookMarkRequestParam param,
                           ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.param = param;
        // Assigned after super(), so this address replaces any value the base constructor may have
        // set.
        mUrl = ServerUrl.bookmarkAddUrl;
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
        return true;
    }
}

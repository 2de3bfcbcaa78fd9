/*
 * Posts a mark-delete request to ServerUrl.markDelUrl, with the stored DeleteMarkRequestParam
 * serialized to a JSON body.
 */
package com.xx.reader.bookreader;

import com.xx.reader.api.bean.DeleteMarkRequestParam;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class DeleteMarkTask extends ReaderProtocolJSONTask {
    private static final String TAG = "DeleteMarkListTask";

    private DeleteMarkRequestParam param;

    public DeleteMarkTask(DeleteMarkRequestParam param,
                          ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        // The listener is passed only to the base constructor; this class keeps no field for it.
        super(readerJSONNetTaskListener);
        this.param = param;
        mUrl = ServerUrl.markDelUrl;
    }

    @Override
    protected String getRequestContent() {
        // A null param is passed straight to toJson; this class does no checks of its own.
        return JsonUtilKt.toJson(param);
    }

    @Override
    public String getContentType() {
        // Matches getRequestContent, which always returns JSON text.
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

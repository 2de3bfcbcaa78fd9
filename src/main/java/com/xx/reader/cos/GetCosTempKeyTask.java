/*
 * Requests a temporary key by POSTing the given parameter object, serialized to JSON, to the
 * temporary-key URL, with the listener passed to the base task.
 */
package com.xx.reader.cos;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

// 获取临时密钥 的工具类
public class GetCosTempKeyTask extends ReaderProtocolJSONTask {
    private static final String TAG = "SignInfoTask";
    private GetCosParam param;

    public GetCosTempKeyTask(GetCosParam param, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.param = param;
        mUrl = ServerUrl.cosTempKeyUrl;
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
    protected String getRequestContent() {
        // The body is serialized from param on each call rather than cached, so changes made to
        // that object before sending show up in the request.
        return JsonUtilKt.toJson(param);
    }

    @Override
    protected boolean interuptNoConn() {
        return true;
    }

}

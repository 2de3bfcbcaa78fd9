/*
 * Sends the daily sign-in POST. The risk-control JSON given to the constructor travels as a
 * request header, and this class supplies no request body of its own.
 */
package com.xx.reader.bookshelf.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

/**
 * 每日签到请求
 */
public class DoSignTask extends ReaderProtocolJSONTask {

    private final static String TAG = "SignInfoTask";
    private String mJson;

    public DoSignTask(String riskParmasJson,
                      ReaderJSONNetTaskListener listener){
        super(listener);
        // May be null. The string is kept as given and only read when headers are gathered.
        mJson= riskParmasJson;
        mUrl=  ServerUrl.SignIn.doSignUrl;
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        // The Risk-Control-Params header is added only for a non-null string; otherwise the map is
        // returned without it.
        if(mJson!=null) {
            mHeaders.put("Risk-Control-Params", mJson);
        }
        return mHeaders;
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

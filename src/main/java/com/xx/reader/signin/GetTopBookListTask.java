/*
 * Network task whose request URL is the server bookshelf list address with the given cbid as its
 * query parameter; the listener is handed to the base task.
 */
package com.xx.reader.signin;

import com.qq.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetTopBookListTask extends ReaderProtocolJSONTask {

    public GetTopBookListTask(long cbid,ReaderJSONNetTaskListener taskListener) {
        super(taskListener);
        mUrl = ServerUrl.bookshelfListUrl+"?cbid="+cbid;
    }


}

/*
 * Runs a JSON protocol request that can be tied to a NativeBasePage through setPage. When a page
 * is set, its headers are added to each request and the base class's success and error reports are
 * passed on to the page with the task's run time. Without a page, the task behaves exactly like
 * its superclass.
 */
package com.qq.reader.module.bookstore.qnative.net;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.Map;

public class NativeDataProtocolTask extends ReaderProtocolJSONTask {
    /**
     * Optional; every hook checks it for null, so the task also runs with no page set.
     */
    private NativeBasePage mPage;

    @Override
    protected void refreshHeader(HashMap<String, String> headers) {
        super.refreshHeader(headers);
        if (mPage!=null){
            HashMap<String, String> pageHeaders = mPage.getHeaders();
            if (pageHeaders != null&&pageHeaders.size()>0) {
                for(Map.Entry<String, String>entry:pageHeaders.entrySet()){
                    headers. put(entry.getKey(),entry.getValue());
                }
            }
        }
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isParseOk, Exception exception) {
        super.reportFinallyErrorToRDM(isParseOk, exception);
        if(mPage!=null){
            mPage.reportFinallyError(isParseOk,exception,getTaskExecTime());
        }
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception exception) {
        super.reportFirstTimeErrorToRDM(exception);
        if (mPage != null) {
            mPage.reportFirstTimeError(exception, getTaskExecTime());
        }
    }

    @Override
    protected void reportSuccessToRDM(boolean isParseOk) {
        super.reportSuccessToRDM(isParseOk);
        if (mPage != null) {
            mPage.reportSuccess(isParseOk,getTaskExecTime());
        }
    }

    public void setPage(NativeBasePage mPage) {
        this.mPage = mPage;
    }
}

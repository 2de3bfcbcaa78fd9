/*
 * Network task listener that logs each outcome under the "reportLogin" tag: a connection error
 * with its exception text, and received data with the raw response string.
 */
package com.qq.reader.common.login.helper;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

final class LoginReportListener implements ReaderJSONNetTaskListener {
    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {
        Logger.i("reportLogin", "ERROR......" + e.toString());
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String result, long bugID) {
        Logger.i("reportLogin", "OK......" + result);
    }
}

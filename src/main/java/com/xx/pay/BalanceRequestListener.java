/*
 * Adapts a network task's outcome to an IBalanceCallback. A received response is passed on as its
 * raw string, a connection error becomes onFailed, and both are dropped while callback is null.
 */
package com.xx.pay;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

class BalanceRequestListener
        implements ReaderJSONNetTaskListener {
    IBalanceCallback callback;

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception exception) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String response, long switchTag) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }
}

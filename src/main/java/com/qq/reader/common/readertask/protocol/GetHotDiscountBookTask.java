/*
 * Calls the common server's discount endpoint with the given bid and cid, for example
 * discount?bid=1&cid=2, and hands the JSON reply to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetHotDiscountBookTask extends ReaderProtocolJSONTask {
    public GetHotDiscountBookTask(String bid, String cid, ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.COMMON_SERVER_URL + "discount?bid=" + bid + "&cid=" + cid;
    }
}

package com.xx.pay.task;

import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * Fetches the user's balance (coins and free balance) from the given url.
 */
public class GetUserBalanceTask extends ReaderProtocolJSONTask {
    public GetUserBalanceTask(NetTaskListener listener, String url) {
        super(listener);
        mUrl = url;
    }
}

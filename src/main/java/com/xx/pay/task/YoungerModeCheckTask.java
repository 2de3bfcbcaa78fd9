package com.xx.pay.task;

import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * Asks the server whether a charge is allowed in younger (teen) mode; the url carries the query.
 */
public class YoungerModeCheckTask extends ReaderProtocolJSONTask {
    public YoungerModeCheckTask(NetTaskListener listener, String url) {
        super(listener);
        mUrl = url;
    }
}

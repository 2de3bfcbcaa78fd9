/*
 * Request task asking which books support cards; bookIds is appended verbatim to the configured
 * URL, so any separators between ids must already be in the string.
 */
package com.qq.reader.module.kapai.task;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class CheckKapaiSupportTask extends ReaderProtocolJSONTask {

    public CheckKapaiSupportTask(NetTaskListener listener,String bookIds) {
        super(listener);
        mUrl = AppUrlConfig.checkKapaiSupportUrl + bookIds;
    }
}

/*
 * JSON protocol task that requests readonline/vipAdInfo on the base server URL. The URL ends in a
 * bare "?" and adds no query parameters.
 */
package com.qq.reader.common.readertask;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ReadpageVipInfoTask extends ReaderProtocolJSONTask {
    public ReadpageVipInfoTask(NetTaskListener listener) {
        super(listener);
        this.mUrl = OldServerUrl.BASE_URL + "readonline/vipAdInfo?";
    }
}

/*
 * Prepares a JSON protocol request to the server's readover/getgift path for the given book id and
 * reports the result to the listener.
 */
package com.qq.reader.module.readpage.business.endpage.task;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ShareNetTask extends ReaderProtocolJSONTask
{

    public ShareNetTask(long l, NetTaskListener nettasklistener)
    {
        super(nettasklistener);
        // The path is appended directly, so SERVER_URL is expected to end with '/'. For example,
        // book id 42 gives SERVER_URL + readover/getgift?bid=42.
        mUrl = (new StringBuilder()).append(AppUrlConfig.SERVER_URL).append("readover/getgift").append("?bid=").append(l).toString();
    }
}

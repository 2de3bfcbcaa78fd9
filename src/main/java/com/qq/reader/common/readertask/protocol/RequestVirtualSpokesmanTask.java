/*
 * Requests the virtual spokesman data by calling the config/openApp path under the base URL with
 * no parameters, and passes the response to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 获取虚拟代言人的任务
 */
public class RequestVirtualSpokesmanTask  extends ReaderProtocolJSONTask
{

    public RequestVirtualSpokesmanTask(NetTaskListener onConnectionListener)
    {
        super(onConnectionListener);
        mUrl = AppUrlConfig.BASE_URL + "config/openApp";
    }
}

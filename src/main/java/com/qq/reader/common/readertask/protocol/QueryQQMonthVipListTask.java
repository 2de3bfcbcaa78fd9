/*
 * Requests the month VIP list from a fixed URL and adds the screen resolution to the request
 * headers. It passes no listener to the base task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class QueryQQMonthVipListTask extends ReaderProtocolJSONTask
{

    public QueryQQMonthVipListTask()
    {
        super();
        mUrl = OldServerUrl.QQ_MONTH_VIP_LIST_URL;
    }

    @Override
    public HashMap<String, String> getBasicHeader()
    {
        // Puts "resolution" as width*height into mHeaders and returns the same map, for example
        // "720*1280".
        mHeaders.put("resolution", CommonConstant.SCREEN_WIDTH + "*" + CommonConstant.SCREEN_HEIGHT);
        return mHeaders;
    }

}

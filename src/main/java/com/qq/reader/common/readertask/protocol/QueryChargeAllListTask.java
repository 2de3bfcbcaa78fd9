/*
 * Requests the full charge list for the app's channel. It also adds the screen resolution to the
 * request headers by overriding getBasicHeader.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.ChannelUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class QueryChargeAllListTask extends ReaderProtocolJSONTask
{

    public QueryChargeAllListTask()
    {
        super();
        // The channel comes from ChannelUtil using the task's context, so it is read when the task
        // is constructed.
        mUrl = OldServerUrl.CHARGE_ALL_LIST_URL + "?channel="+ChannelUtil.getChannel(getContext());
    }

    @Override
    public HashMap<String, String> getBasicHeader()
    {
        // Writes the entry straight into mHeaders and returns that same map. A 1080 by 1920 screen
        // gives "1080*1920".
        mHeaders.put("resolution", CommonConstant.SCREEN_WIDTH+"*"+CommonConstant.SCREEN_HEIGHT);
        return mHeaders;
    }

}

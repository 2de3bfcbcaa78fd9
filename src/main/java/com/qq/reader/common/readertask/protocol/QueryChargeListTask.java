/*
 * Requests the charge list for the app's channel with a caller-supplied prevalue flag. It adds the
 * screen resolution to the request headers.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.ChannelUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class QueryChargeListTask extends ReaderProtocolJSONTask
{

    public QueryChargeListTask(int preLoadFlag)
    {
    	super();
        // For example, a preLoadFlag of 1 ends the URL with "&prevalue=1", after the channel
        // parameter.
        mUrl = OldServerUrl.CHARGE_LIST_URL + "?channel="+ChannelUtil.getChannel(getContext()) + "&prevalue=" + preLoadFlag;
    }

    @Override
    public HashMap<String, String> getBasicHeader()
    {
        // Adds "resolution" as width*height to mHeaders and returns the same map.
        mHeaders.put("resolution", CommonConstant.SCREEN_WIDTH+"*"+CommonConstant.SCREEN_HEIGHT);
        return mHeaders;
    }
    

}

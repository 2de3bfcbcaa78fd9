/*
 * Requests ad configuration for one or more ad positions. The constructor takes the base URL from
 * getUrl, which already carries channel, webp and preference query parameters. It then appends a
 * positionIds parameter: either the fixed list joined by commas or a single caller-supplied id.
 * Headers add screen resolution and density, and the request goes out as POST.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.ChannelUtil;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class GetAdvTask extends ReaderProtocolJSONTask {
    private String optionHeaders = null;
    private String[] advIds = new String[] { "204899",
            "204904",
            "204908",
            "204910",
            "204912",
            "204931",
            "204902",
            "205042"
    };

    public GetAdvTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = getUrl();
        String positionIds = getPositionIds();
        mUrl += "&positionIds=" + positionIds;
    }

    public GetAdvTask(ReaderJSONNetTaskListener listener, String positionId) {
        super(listener);
        mUrl = getUrl();
        mUrl += "&positionIds=" + positionId;
    }

    /**
     * Joins advIds with commas and no trailing comma, so ids {"1","2","3"} give "1,2,3"; an empty
     * array would give an empty string.
     */
    private String getPositionIds() {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < advIds.length; i++) {
            if (i != advIds.length - 1) {
                ids.append(advIds[i]);
                ids.append(",");
            } else {
                ids.append(advIds[i]);
            }

        }
        return ids.toString();
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        // Writes into the shared mHeaders map and returns it, so repeated calls only overwrite
        // these two keys; resolution is formatted as width*height.
        mHeaders.put("resolution", CommonConstant.screenWidth + "*"
                + CommonConstant.screenHeight);
        mHeaders.put("density", "" + CommonConstant.screenDensity);
        return mHeaders;
    }

    @Override
    public String getUrl() {
        return ServerUrl.adConfigUrl + "?channel=" + ChannelUtil.getChannel(ReaderApplication.getApplicationImp()) + "&webp=" + (Config.ImageWebp.isEnabled() ? "1" : "0") + "&preference=" + Config.UserConfig.getPreference(ReaderApplication.getApplicationImp());
    }
    
    @Override
    public String getRequestMethod() {
    	return "POST";
    }
}

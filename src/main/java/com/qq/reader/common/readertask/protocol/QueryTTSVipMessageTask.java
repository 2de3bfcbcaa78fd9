/*
 * Builds the TTS VIP message URL by appending bid and scene as query parameters. It passes no
 * listener to the base task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryTTSVipMessageTask extends ReaderProtocolJSONTask {
	
    public QueryTTSVipMessageTask(String bid, String scene) {
        super();
        mUrl = OldServerUrl.TTS_VIP_MESSAGE_URL + "bid=" + bid
                + "&scene=" + scene;
    }
}

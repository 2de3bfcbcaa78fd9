/*
 * Requests a check-in lottery draw at baseUrl + "checkinlottery" and sends it as POST by
 * overriding getRequestMethod.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class LuckyDrawTask extends ReaderProtocolJSONTask {

    public LuckyDrawTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        // The StringBuffer wraps a single concatenation, so the URL is just baseUrl followed by
        // checkinlottery.
        mUrl = new StringBuffer().append(OldServerUrl.baseUrl + "checkinlottery").toString();
    }
    
    @Override
    public String getRequestMethod(){
    	return "POST";
    }




}

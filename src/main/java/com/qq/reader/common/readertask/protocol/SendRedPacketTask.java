/*
 * Sends a request to a URL the caller gives, with extra values the caller attaches as headers.
 */
package com.qq.reader.common.readertask.protocol;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class SendRedPacketTask  extends ReaderProtocolJSONTask {

    public SendRedPacketTask(String url, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = url;
    }

    /**
     * Stores the pair as a request header, not a URL parameter; a later call with the same key
     * replaces the earlier value.
     */
    public void addParam(String key, String value){
        mHeaders.put(key, value);
    }
}

/*
 * Network listener that forwards each received response to its helper. Connection errors are
 * ignored, so the helper then gets no call; helper must be set before the task finishes.
 */
package com.qq.reader.cservice.adv;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

class CheckAdvTaskListener implements ReaderJSONNetTaskListener {

    CheckAdvHelper helper;

    @Override
    public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                  Exception exception) {
    }


    @Override
    public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                        String responseString, long l) {
        helper.handleAdvResponse(responseString);
    }
}

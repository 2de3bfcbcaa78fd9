/*
 * Receives the recommend-list result. Data is parsed through handle into the list chosen by alt,
 * and the optional callback gets onSuccess only when parsing succeeded, otherwise onFail.
 */
package com.qq.reader.cservice.adv;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;

class RecommendListTaskListener implements
    ReaderJSONNetTaskListener {

    boolean alt;

    BookShelfRecommendAdvertisementHandle handle;

    BookShelfRecommendAdvertisementHandle.GetRecommendListFormServerCallback callback;


    @Override
    public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                  Exception exception) {

        // A connection error records a stat event before onFail; handle is not touched, so the
        // stored lists stay as they were.
        RDM.stat("event_A323", null,
            ReaderApplication.getApplicationImp());
        if (callback != null) {
            callback.onFail();
        }
    }


    @Override
    public void onConnectionRecieveData(
        ReaderProtocolTask readerProtocolTask, String responseString, long l) {
        Logger.d("recommend", "onConnectionRecieveData  " + responseString);

        boolean success = handle.parseRecommendList(responseString, alt);
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        }

    }
}

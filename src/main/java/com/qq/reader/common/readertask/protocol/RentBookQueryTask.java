/*
 * Asks the book service for rental info about one book id through the getRentInfo endpoint.
 */
package com.qq.reader.common.readertask.protocol;

import android.util.Log;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class RentBookQueryTask extends ReaderProtocolJSONTask {
    public RentBookQueryTask(ReaderJSONNetTaskListener listener, long bid) {
        super(listener);
        mUrl = OldServerUrl.BOOK_BASE_URL + "getRentInfo" + "?bid=" + bid ;
        // Logs the full URL at error level on every construction.
        Log.e("RentBookQueryTask url",mUrl);
    }
}

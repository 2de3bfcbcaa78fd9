/*
 * Asks whether to show an open-VIP tip for a book, sending its id with the scene fixed to
 * adBookDownload; the listener gets the reply.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookNeedShowOpenVipTip extends ReaderProtocolJSONTask {
    public BookNeedShowOpenVipTip(long bookId, ReaderJSONNetTaskListener callback) {
        super(callback);
        mUrl = OldServerUrl.OPEN_VIP_TIP_URL + "bid=" + bookId + "&scene=adBookDownload";
    }
}

/*
 * Builds the limited-time purchase URL for one book, passing its id as bid with no seckillType; a
 * null book_id becomes the text "null".
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class LimitTimeDiscountBuyTask extends ReaderProtocolJSONTask {

    public LimitTimeDiscountBuyTask(String book_id, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.limitTimeBuyUrl + "?bid=" + book_id;

    }

}

/*
 * Builds the same limited-time purchase URL as the discount task but adds seckillType=1, so book
 * id 7 gives limitTimeBuyUrl?bid=7&seckillType=1.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class LimitTimeFreeBuyTask extends ReaderProtocolJSONTask {

    public LimitTimeFreeBuyTask(String book_id, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.limitTimeBuyUrl + "?bid=" + book_id + "&seckillType=1";

    }

}

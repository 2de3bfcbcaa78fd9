/*
 * Requests the Day8 gift data from a fixed URL constant and reports the result to the supplied
 * listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryDay8GiftTask extends ReaderProtocolJSONTask
{

    public QueryDay8GiftTask(ReaderJSONNetTaskListener readerJSONNetTaskListener)
    {
        super(readerJSONNetTaskListener);
        mUrl = OldServerUrl.DAY8_GIFT_URL;
    }

}

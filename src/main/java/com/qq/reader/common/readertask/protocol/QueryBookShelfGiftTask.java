/*
 * Requests the bookshelf gift data from a fixed URL constant and reports the result to the
 * supplied listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryBookShelfGiftTask extends ReaderProtocolJSONTask
{

    public QueryBookShelfGiftTask(ReaderJSONNetTaskListener readerJSONNetTaskListener)
    {
        super(readerJSONNetTaskListener);
        mUrl = OldServerUrl.BOOKSHELF_GIFT_URL;
    }

}

/*
 * Sends a protocol JSON request to "/getNickIcon" under the user-info base URL, with no query
 * parameters, and reports the result to the supplied listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QidianUserInfoTask extends ReaderProtocolJSONTask
{
    public QidianUserInfoTask(ReaderJSONNetTaskListener readerJSONNetTaskListener)
    {
        super(readerJSONNetTaskListener);
        mUrl = OldServerUrl.USER_INFO_BASE_URL + "/getNickIcon";
        
    }

}

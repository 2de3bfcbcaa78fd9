/*
 * Changes the user's nickname by sending it, UTF-8 URL-encoded, as the nick query parameter of the
 * nickname URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.net.URLEncoder;

public class ChangeUserNameTask extends ReaderProtocolJSONTask
{
    public ChangeUserNameTask(ReaderJSONNetTaskListener listener, String json)
    {
        super(listener);
        // If encoding throws, the exception is swallowed and mUrl is not assigned here.
        try
        {
            mUrl = OldServerUrl.CHANGE_NICK_URL + "nick=" + URLEncoder.encode(json, "utf-8");
        }
        catch (Exception e)
        {
            
        }
    }
}

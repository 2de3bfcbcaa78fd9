/*
 * Prepares a JSON protocol request for end-page recommendations to the recommend endpoint, with
 * the given book id as cbid and the page always 0, and reports the result to the listener.
 */
package com.qq.reader.module.readpage.business.endpage.task;

import com.qq.reader.appconfig.AppConfigUrls;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class EndPageNetTask extends ReaderProtocolJSONTask
{

    public EndPageNetTask(long l, int i, NetTaskListener nettasklistener)
    {
        super(nettasklistener);
        // For example, book id 123 gives RECOMMEND_URL?cbid=123&page=0.
        mUrl = (new StringBuilder()).append(AppConfigUrls.EndPage.RECOMMEND_URL).append("?cbid=").append(l).append("&page=0").toString();
    }
}

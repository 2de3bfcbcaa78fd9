/*
 * Builds a URL from OldServerUrl.FansClubUrl.TODAY_STATUS_URL with a bid parameter and adds
 * isComic=1 only when comicType is 9. Any other value omits the flag rather than sending
 * isComic=0.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 粉丝今日状态
 */

public class FansTodayStatusTask extends ReaderProtocolJSONTask {
    public FansTodayStatusTask(ReaderJSONNetTaskListener listener, long bid, int comicType) {
        super(listener);
        mUrl = OldServerUrl.FansClubUrl.TODAY_STATUS_URL + "?bid=" + bid;
        // 9 表示漫画
        if (comicType == 9) {
            mUrl += "&isComic=1";
        }
    }
}

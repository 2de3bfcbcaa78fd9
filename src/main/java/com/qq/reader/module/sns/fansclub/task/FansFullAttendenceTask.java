/*
 * Builds a URL from OldServerUrl.FansClubUrl.FULL_ATTENDANCE_URL with bid as its only query
 * parameter and stores it in the inherited mUrl. For example, bid 12 appends ?bid=12.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class FansFullAttendenceTask extends ReaderProtocolJSONTask {
    public FansFullAttendenceTask(ReaderJSONNetTaskListener listener, long bid) {
        super(listener);
        mUrl = OldServerUrl.FansClubUrl.FULL_ATTENDANCE_URL + "?bid=" + bid;
    }
}

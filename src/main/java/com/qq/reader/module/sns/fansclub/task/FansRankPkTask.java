/*
 * Builds the fansrank/replace URL from the caller's type string, then the book id as bid, then
 * fansUin as the bqq parameter. The result is stored in the inherited mUrl.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 粉丝榜抢位（replace 接口）
 */

public class FansRankPkTask extends ReaderProtocolJSONTask {

    public FansRankPkTask(long bookId, long fansUin, String type, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BASE_URL + "fansrank/replace?type=" + type + "&bid=" + bookId + "&bqq=" + fansUin;
    }
}

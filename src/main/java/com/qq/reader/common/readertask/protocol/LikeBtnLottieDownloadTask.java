/*
 * Builds the request URL for the thumb-up button animation from a query string that the caller
 * supplies.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 获取点赞按钮动画
 */

public class LikeBtnLottieDownloadTask extends ReaderProtocolJSONTask {

    public LikeBtnLottieDownloadTask(ReaderJSONNetTaskListener readerTaskListener, String param) {
        super(readerTaskListener);
        if (param == null) {
            throw new IllegalArgumentException("bid is null");
        }
        // param is appended after '?' exactly as given, so it must already be in query form;
        // "bid=1" gives ...getThumbUpButton?bid=1.
        mUrl = OldServerUrl.baseUrl + "paraComment/getThumbUpButton?" + param;
    }

}

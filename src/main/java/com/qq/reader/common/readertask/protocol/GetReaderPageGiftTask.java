/*
 * Wraps an address supplied by the caller as a JSON protocol task for the reading-page gift
 * recommendation, without adding parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 该任务负责阅读页插屏礼券推荐的网络任务
 * 是一个通用的Task，只需要传入地址就行
 */
public class GetReaderPageGiftTask extends ReaderProtocolJSONTask {
    public GetReaderPageGiftTask(String url, ReaderJSONNetTaskListener mReaderJSONTaskListener) {
        super(mReaderJSONTaskListener);
        // The URL is used exactly as given, so the caller builds any query string.
        mUrl = url;
    }
}

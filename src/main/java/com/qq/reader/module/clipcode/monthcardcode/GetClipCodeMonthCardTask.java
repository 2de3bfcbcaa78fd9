/*
 * Network task that queries the month-card endpoint for a single code.
 */
package com.qq.reader.module.clipcode.monthcardcode;

import android.net.Uri;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 根据编码 请求月卡信息
 */
public class GetClipCodeMonthCardTask extends ReaderProtocolJSONTask {
    public GetClipCodeMonthCardTask(ReaderJSONNetTaskListener readerJSONNetTaskListener,String secretKey) {
        super(readerJSONNetTaskListener);
        // The code is URI-encoded so characters such as & or spaces cannot break the query string.
        mUrl = OldServerUrl.CLIP_CODE_MONTH_CARD_URL + ("?secretKey=" + Uri.encode(secretKey));
    }
}

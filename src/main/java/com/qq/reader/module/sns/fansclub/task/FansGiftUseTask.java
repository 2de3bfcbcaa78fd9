/*
 * Builds the fandom/useGift URL the same way as the exchange task. rewardId becomes giftId and
 * bookId becomes bid in the URL stored in the inherited mUrl.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 使用礼物（使用接口）
 */

public class FansGiftUseTask extends ReaderProtocolJSONTask {

    public FansGiftUseTask(String bookId, String rewardId, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BASE_URL + "fandom/useGift?giftId=" + rewardId + "&bid=" + bookId;
    }
}

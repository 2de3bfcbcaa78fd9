/*
 * Builds the fandom/exchangeGift URL in the constructor and stores it in the inherited mUrl.
 * rewardId is sent as the giftId parameter and bookId as bid, and the listener goes to the
 * superclass.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 礼物兑换（兑换接口）
 */

public class FansGiftExchangeTask extends ReaderProtocolJSONTask {

    public FansGiftExchangeTask(String bookId, String rewardId, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BASE_URL + "fandom/exchangeGift?giftId=" + rewardId + "&bid=" + bookId;
    }
}

/*
 * A login-required JSON request for a search-code gift. The URL is built by appending the search
 * key and gift id to the gift endpoint as key and bid query values, and the result goes to the
 * listener.
 */
package com.qq.reader.module.bookstore.search.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetSearchCodeGiftTask extends ReaderProtocolJSONTask {

    public GetSearchCodeGiftTask(ReaderJSONNetTaskListener listener, String searchKey, String giftId) {
        super(listener);
        mUrl = OldServerUrl.SEARCH_CODE_GIFT_URL + "key=" + searchKey + "&bid=" + giftId;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}

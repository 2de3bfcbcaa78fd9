/*
 * Fetches the bookshelf auto-coupon info from the auto-coupon base URL, with onlyGetCouponList=0
 * in the query, and hands the JSON result to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookShelfAutoCouponInfoTask extends ReaderProtocolJSONTask {
    public BookShelfAutoCouponInfoTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.AUTO_COUPON_BASE_URL + "autoCouponInfo?onlyGetCouponList=0";
    }
}

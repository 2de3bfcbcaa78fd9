/*
 * Builds a JSON task that queries the VIP collect-discount URL for a book, preference and ad id.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class VipCollectDiscountTask extends ReaderProtocolJSONTask {
    public VipCollectDiscountTask(String str, String str2, String str3, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        // Argument order is reversed relative to the query: str3 becomes bid, str2 selectPrefer
        // and str adid, all unencoded.
        this.mUrl = OldServerUrl.VIP_COLLECT_DISCOUNT_URL + "?bid=" + str3 + "&selectPrefer=" + str2 + "&adid=" + str;
    }
}

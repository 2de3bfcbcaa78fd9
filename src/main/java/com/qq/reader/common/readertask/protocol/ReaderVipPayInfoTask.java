/*
 * Queries VIP payment info for one book by appending the book id as the bid query value to the
 * month-area VIP pay URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ReaderVipPayInfoTask extends ReaderProtocolJSONTask {
    public ReaderVipPayInfoTask(String bid,ReaderJSONNetTaskListener listener){
        super(listener);
        mUrl =  OldServerUrl.MonthAreaUrl.VIP_PAY_INFO_URL + "?bid="+bid;
    }
}

/*
 * Opens a monthly VIP, sending the month count, two flags and a mark as query parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class OpenMonthVipTask extends ReaderProtocolJSONTask {
    public OpenMonthVipTask(int month, boolean autoOpen, boolean afterRechargeOpen, String mark) {
        // Each boolean becomes 1 or 0. For example, 3, true, false gives
        // month=3&autoOpen=1&afterRechargeOpen=0&mark=...
        this.mUrl = OldServerUrl.openMonthVipUrl + "month=" + month + "&autoOpen=" + (autoOpen ? 1 : 0) + "&afterRechargeOpen=" + (afterRechargeOpen ? 1 : 0) + "&mark=" + mark;
    }
}

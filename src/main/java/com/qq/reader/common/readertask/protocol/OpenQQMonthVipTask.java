/*
 * Builds the same query layout as OpenMonthVipTask but sends it to its own month-VIP endpoint.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class OpenQQMonthVipTask extends ReaderProtocolJSONTask {
    public OpenQQMonthVipTask(int month, boolean autoOpen, boolean afterRechargeOpen, String mark) {
        // Each flag is written as 1 when true and 0 when false, and mark is appended as given.
        this.mUrl = OldServerUrl.openQQMonthVipUrl + "month=" + month + "&autoOpen=" + (autoOpen ? 1 : 0) + "&afterRechargeOpen=" + (afterRechargeOpen ? 1 : 0) + "&mark=" + mark;
    }
}

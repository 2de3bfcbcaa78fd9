/*
 * Opens a custom VIP for a book by appending bid and mark to the endpoint URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class OpenCustomVipTask extends ReaderProtocolJSONTask {
    public OpenCustomVipTask(String bookId, String mark) {
        // No separator is added before bid, so the base URL must end where a parameter can follow.
        this.mUrl = OldServerUrl.openCustomVipUrl + "bid=" + bookId + "&mark=" + mark;
    }
}

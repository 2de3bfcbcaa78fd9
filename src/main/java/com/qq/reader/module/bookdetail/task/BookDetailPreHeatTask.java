/*
 * Request task whose URL is the server's native book detail page endpoint, ending in "?" with no
 * parameters added here.
 */
package com.qq.reader.module.bookdetail.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookDetailPreHeatTask extends ReaderProtocolJSONTask {
    public BookDetailPreHeatTask() {
        this.mUrl = OldServerUrl.SERVER_URL + "nativepage/book/detail?";
    }
}

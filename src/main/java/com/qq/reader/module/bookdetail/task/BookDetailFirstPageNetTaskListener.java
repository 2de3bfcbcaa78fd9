/*
 * Handles the response of the book detail main page request. It records a "firstPage" split on the
 * application's detail timing log, then passes the JSON to the shared detail listener for parsing
 * and the readiness check.
 */
package com.qq.reader.module.bookdetail.task;

import com.qq.reader.module.bookstore.qnative.page.NativeBaseServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeLocalDetailPage;
import com.xx.reader.ReaderApplication;

/**
 * 书籍详情页,请求主页面
 */
public abstract class BookDetailFirstPageNetTaskListener extends BookDetailPageNetTaskListener {

    public BookDetailFirstPageNetTaskListener(NativeLocalDetailPage pageItem) {
        super(pageItem);
    }

    @Override
    protected void handleNetData(NativeBaseServerPage page, String jsonStr) throws Exception {
        ReaderApplication.detailtimeLog.addSplit("firstPage handleNetData start");
        super.handleNetData(page, jsonStr);
    }
}

/*
 * Handles the response of the book detail second page request. It only adds a "secondPage" split
 * on the application's detail timing log, then lets the shared detail listener parse the JSON and
 * update the page.
 */
package com.qq.reader.module.bookdetail.task;

import com.qq.reader.module.bookstore.qnative.page.NativeBaseServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeLocalDetailPage;
import com.xx.reader.ReaderApplication;

/**
 * 书籍详情页，请求第二页数据
 */
public abstract class BookDetailSecondPageNetTaskListener extends BookDetailPageNetTaskListener {

    public BookDetailSecondPageNetTaskListener(NativeLocalDetailPage pageItem) {
        super(pageItem);
    }

    @Override
    protected void handleNetData(NativeBaseServerPage page, String jsonStr) throws Exception {
        ReaderApplication.detailtimeLog.addSplit("secondPage handleNetData start");
        super.handleNetData(page, jsonStr);
    }
}

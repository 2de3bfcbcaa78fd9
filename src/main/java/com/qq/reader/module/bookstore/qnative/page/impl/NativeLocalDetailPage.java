package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookdetail.BookDetailPageDataTask;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.xx.reader.ReaderApplication;

/**
 * The book detail page ("pn_bookdetailpage"): its JSON comes in two requests (BookDetailPageDataTask)
 * that are merged into this page; the first chapter card tells it when the chapter was laid out.
 */
public class NativeLocalDetailPage extends NativeServerPage {

    /** 0 until the first chapter card reports its state (1: the unfold button is shown). */
    private int firstChapterState = 0;

    public NativeLocalDetailPage(Bundle args) {
        super(args);
    }

    @Override
    public String buildRequestUrl(Bundle args) {
        return OldServerUrl.NATIVE_PAGE_SERVER_URL + "nativepage/book/detail?bid=" + args.getLong("URL_BUILD_PERE_BOOK_ID");
    }

    @Override
    public BaseNativeDataTask createDataTask() {
        return new BookDetailPageDataTask(ReaderApplication.getApplicationImp().getApplicationContext(), this);
    }

    public void onFirstChapterParsed(int state) {
        firstChapterState = state;
    }

    public int getFirstChapterState() {
        return firstChapterState;
    }
}

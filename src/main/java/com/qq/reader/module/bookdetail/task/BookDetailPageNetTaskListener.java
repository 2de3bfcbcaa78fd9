/*
 * Handles responses for book detail page requests. Received JSON is parsed into the
 * NativeLocalDetailPage bound at construction, and success or failure both end in a single
 * onLoadComplete call to the subclass. Parse failures and network errors both store the exception
 * on the page with setLoadError. The volatile flags let other threads poll isFinished and
 * isSuccess.
 */
package com.qq.reader.module.bookdetail.task;

import com.qq.reader.module.bookstore.qnative.page.NativeBaseServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeLocalDetailPage;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

public abstract class BookDetailPageNetTaskListener implements ReaderJSONNetTaskListener {

    private volatile boolean loadFinished;

    private volatile boolean loadSuccess;

    private NativeLocalDetailPage page;

    public BookDetailPageNetTaskListener(NativeLocalDetailPage pageItem) {
        page = pageItem;
    }

    public NativeLocalDetailPage getPage() {
        return page;
    }

    /**
     * 处理网络请求的数据
     */
    protected void handleNetData(NativeBaseServerPage page, String jsonStr) throws Exception {
        // A string that is not JSON makes this constructor throw, and onConnectionRecieveData
        // catches that like any other failure. An empty object such as {} is rejected just below.
        JSONObject pageJson = new JSONObject(jsonStr);
        if (pageJson.length() == 0) {
            throw new Exception("pageJson is null");
        }
        // The status comes from the response's code field, or 0 when that field is absent. The
        // JSON string is stored only if the page reports ready after refreshJson. Otherwise the
        // code is put into the thrown exception's message.
        page.setStatus(pageJson.optInt("code"));
        page.refreshJson(pageJson);
        if (page.isReady()) {
            page.setJsonString(pageJson.toString());

        } else {
            throw new Exception("reader server code error ,error code : " + pageJson
                    .optInt("code"));
        }
    }

    public boolean isFinished() {
        return loadFinished;
    }

    public boolean isSuccess() {
        return loadSuccess;
    }

    public abstract void onLoadComplete(boolean isSuccess, NativeLocalDetailPage page);

    @Override
    public final void onConnectionError(ReaderProtocolTask task, Exception exception) {
        exception.printStackTrace();
        loadFinished = true;
        page.setLoadError(exception);
        // loadSuccess is not changed here, so the callback gets whatever value an earlier receive
        // left, or false on first use.
        onLoadComplete(loadSuccess, page);
    }

    @Override
    public final void onConnectionRecieveData(ReaderProtocolTask task, String jsonStr, long localTimeStamp) {

        try {
            handleNetData(page, jsonStr);
            // Both flags are set only after handleNetData returns without throwing.
            loadSuccess = true;
            loadFinished = true;
        } catch (Exception e) {
            e.printStackTrace();
            loadSuccess = false;
            loadFinished = true;
            page.setLoadError(e);
        }
        onLoadComplete(loadSuccess, page);
    }
}

/*
 * Extends the native page data task but gives the network callbacks, the load results and loadData
 * empty bodies, so on its own it loads nothing. Subclasses supply a loadData that fills the page
 * from data that is already present.
 */
package com.qq.reader.common.readertask.protocol;

import android.content.Context;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.storage.task.LoadNativePageDataTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

public class LoadExistNativeDataTask extends LoadNativePageDataTask {
    private static final long serialVersionUID = 1;

    public LoadExistNativeDataTask(Context context, NativeBasePage page) {
        super(context, page);
    }
    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {

    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String data, long oData) {

    }

    @Override
    public void onLoadSucess(Object recieveData) {

    }

    @Override
    public void onLoadFailed(Object recieveData) {

    }

    /**
     * Empty, so an instance of this class fetches nothing unless a subclass overrides this method.
     */
    @Override
    protected void loadData() {

    }
}

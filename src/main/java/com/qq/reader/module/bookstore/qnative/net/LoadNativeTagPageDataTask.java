/*
 * Loads a native tag page by handing the download to a LoadNativeTagPageNetDataTask instead of the
 * inherited download path, while keeping this task as the network listener.
 */
package com.qq.reader.module.bookstore.qnative.net;

import android.content.Context;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.storage.task.LoadNativePageDataTask;
import com.ixlefen.component.task.ReaderTaskHandler;

public class LoadNativeTagPageDataTask extends LoadNativePageDataTask {

    public LoadNativeTagPageDataTask(Context context,  NativeBasePage page) {
        super(context, page);
    }

    @Override
    protected void tryDownloadPage() {
        LoadNativeTagPageNetDataTask downloadDataTask = new LoadNativeTagPageNetDataTask();
        downloadDataTask.registerNetTaskListener(this);
        downloadDataTask.setPage(mPage);
        downloadDataTask.setUrl(mPage.getUrl());
        downloadDataTask.setPriority(getPriority());
        mPageRequestStartTimeList.put(downloadDataTask.getUrl(), System.currentTimeMillis());
        ReaderTaskHandler.getInstance().addTask(downloadDataTask);
    }
}

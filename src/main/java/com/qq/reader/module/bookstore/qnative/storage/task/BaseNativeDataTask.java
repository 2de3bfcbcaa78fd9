package com.qq.reader.module.bookstore.qnative.storage.task;

import android.content.Context;
import android.os.Handler;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

/**
 * Loads the data of one native page and reports it to the screen's handler
 * (500000 from the cache, 500001 from the server, 500004 on failure).
 */
public abstract class BaseNativeDataTask extends ReaderIOTask {
    private static final long serialVersionUID = 1L;

    protected transient Context mContext;
    protected transient NativeBasePage mPage;
    protected transient Handler mActivityHandler;
    // 强制请求服务器
    protected boolean mForceRefresh;

    public BaseNativeDataTask(Context context, NativeBasePage page) {
        mContext = context;
        mPage = page;
    }

    public void setActivityHandler(Handler handler) {
        mActivityHandler = handler;
    }

    public void setForceRefresh(boolean forceRefresh) {
        mForceRefresh = forceRefresh;
    }

    public NativeBasePage getPage() {
        return mPage;
    }

    @Override
    public void run() {
        super.run();
        loadData();
    }

    protected abstract void loadData();
}

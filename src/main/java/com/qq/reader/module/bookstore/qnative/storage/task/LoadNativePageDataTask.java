/*
 * Runs on the task thread through BaseNativeDataTask.run, which calls loadData. loadData may post
 * the cached page and then queue a NativeDataProtocolTask with this object as its listener. The
 * server answer arrives in onConnectionRecieveData or onConnectionError, and each result goes out
 * through sendMessage. setActivityHandler must be called before the task runs, or every result is
 * dropped.
 */
package com.qq.reader.module.bookstore.qnative.storage.task;

import android.content.Context;
import android.os.Message;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.net.NativeDataProtocolTask;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.storage.disk.LoadDiskDataListener;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a page: from the disk cache when it holds the page's URL (unless a refresh is forced),
 * then from the server when the cached page is missing or expired. The server's answer is parsed
 * into a new page, written to the cache, and sent to the screen's handler.
 */
public class LoadNativePageDataTask extends BaseNativeDataTask implements ReaderJSONNetTaskListener, LoadDiskDataListener {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "LoadNativePageDataTask";

    // 请求开始时间，按 url 记录
    protected transient Map<String, Long> mPageRequestStartTimeList = new ConcurrentHashMap<>();

    public LoadNativePageDataTask(Context context, NativeBasePage page) {
        super(context, page);
    }

    @Override
    protected void loadData() {
        // With a forced refresh the cache is skipped and the server is always asked.
        if (!mForceRefresh) {
            String json = PageDataLoader.getInstance().readCacheData(mPage.getUrl());
            if (json != null) {
                onLoadSucess(json);
                // An expired cached page has already been posted as 500000, so the screen may get
                // a second message (500001 or 500004) once the download ends.
                if (!mPage.isExpired()) {
                    return;
                }
            } else {
                onLoadFailed(null);
            }
        }
        tryDownloadPage();
    }

    protected void tryDownloadPage() {
        NativeDataProtocolTask task = new NativeDataProtocolTask();
        task.registerNetTaskListener(this);
        task.setPage(mPage);
        task.setUrl(mPage.getUrl());
        // The network request runs at this task's own priority.
        task.setPriority(getPriority());
        // The start time is kept per request URL, so a later request for the same URL overwrites
        // the earlier entry.
        mPageRequestStartTimeList.put(task.getUrl(), System.currentTimeMillis());
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /** The cache held the page: it is applied to the page and shown (500000). */
    @Override
    public void onLoadSucess(Object recieveData) {
        // Bad cached JSON or a non-String argument is only logged and nothing is posted; loadData
        // still checks mPage.isExpired() to decide on a download.
        try {
            JSONObject json = new JSONObject((String) recieveData);
            mPage.refreshJson(json);
            mPage.updateFromJson(json);
            sendMessage(500000, mPage);
        } catch (Exception e) {
            Logger.e(TAG, "cache " + e);
        }
    }

    @Override
    public void onLoadFailed(Object recieveData) {
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
        try {
            JSONObject json = new JSONObject(data);
            // When createNewPage gives null, the current page itself is filled with the server
            // data.
            NativeBasePage page = mPage.createNewPage();
            if (page == null) {
                page = mPage;
            }
            page.refreshJson(json);
            page.updateFromJson(json);
            // Only a page that reports ready is cached, under the original page's URL; an unready
            // page is still posted as 500001.
            if (page.isReady()) {
                PageDataLoader.getInstance().saveCacheData(mPage.getUrl(),
                        new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), null);
            }
            sendMessage(500001, page);
        } catch (Exception e) {
            // A parse or update failure posts 500004 with the old page, not the new one.
            Logger.e(TAG, "net " + e);
            sendMessage(500004, mPage);
        }
    }

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {
        Logger.e(TAG, "net error " + e);
        sendMessage(500004, mPage);
    }

    protected void sendMessage(int what, Object obj) {
        // Without a handler the result is silently dropped.
        if (mActivityHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            mActivityHandler.sendMessage(msg);
        }
    }
}

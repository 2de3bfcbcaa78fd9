/*
 * Keeps adapter change notifications on the UI thread. A call from any other thread is reposted to
 * the main looper and reported as a LIST_ERROR statistic with the caller's stack trace. Exceptions
 * thrown during a notification are also caught and reported, not rethrown.
 */
package com.qq.reader.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public abstract class NotifyErrorLoggedAdapter extends BaseAdapter {

    /**
     * Bound to the main looper when the adapter is created, so posted work always runs on the UI
     * thread, whichever thread built the adapter.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 判断当前是否在主线程，不在主线程时上报错误
     *
     * @return 是否在主线程
     */
    private boolean isOnMainThread() {
        long curThreadId = Thread.currentThread().getId();
        long uiThreadId = Looper.getMainLooper().getThread().getId();
        if (curThreadId == uiThreadId) {
            return true;
        }

        reportListError();
        return false;
    }

    private void reportListError() {
        Map<String, String> maps = new HashMap<>();
        // The stack trace is captured on the calling thread, so the report shows who notified from
        // the wrong thread.
        maps.put("origin", Logger.getStackTrace());
        RDM.stat("LIST_ERROR", maps, ReaderApplication.getApplicationImp());
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            if (isOnMainThread()) {
                super.notifyDataSetChanged();
            } else {
                // The notification is deferred, not dropped, so observers still see the change a
                // little later.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The qualified super is needed inside the anonymous class to reach
                        // BaseAdapter's notifier rather than this overriding method.
                        NotifyErrorLoggedAdapter.super.notifyDataSetChanged();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            reportListError();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        try {
            if (isOnMainThread()) {
                super.notifyDataSetInvalidated();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotifyErrorLoggedAdapter.super.notifyDataSetInvalidated();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            reportListError();
        }
    }
}

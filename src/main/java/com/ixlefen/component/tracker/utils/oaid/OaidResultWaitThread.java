/*
 * Background thread that waits for the identifiers a MsaOaidHelper receives and hands the result
 * to a listener on the main thread. It polls the helper's queue with the options timeout, marks
 * the shared result as timed out when nothing arrives, stores the info and posts the listener call
 * through the helper's main-thread Handler.
 */
package com.ixlefen.component.tracker.utils.oaid;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

//继承thread类创建新线程
class OaidResultWaitThread extends Thread {
    MsaOaidHelper helper;
    OaidFetchResult result;
    OnFetchListener listener;

    OaidResultWaitThread(MsaOaidHelper helper, OaidFetchResult result, OnFetchListener listener) {
        this.helper = helper;
        this.result = result;
        this.listener = listener;
    }

    //创建线程要执行的任务
    @Override
    public void run() {
        super.run();
        OaidInfo info = null;

        try {
            // Blocking here keeps the wait off the main thread. An interrupt leaves info null, so
            // it is reported as a timeout.
            info = this.helper.oaidQueue.poll(this.helper.options.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (info == null) {
            this.result.setTimedOut(true);
        }

        this.result.setInfo(info);
        // The handler is created on first use and kept on the helper, so later threads for the
        // same helper reuse it.
        if (this.helper.mainHandler == null) {
            this.helper.mainHandler = new Handler(Looper.getMainLooper());
        }

        // onFetchComplete runs on the main looper only after this thread has set the result
        // fields.
        this.helper.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OaidResultWaitThread.this.listener.onFetchComplete(OaidResultWaitThread.this.result);
            }
        });
    }
}

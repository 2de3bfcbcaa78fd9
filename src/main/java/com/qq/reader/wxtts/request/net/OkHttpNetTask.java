/*
 * Wraps an OkHttp Call as a cancellable NetTask.
 */
package com.qq.reader.wxtts.request.net;

import okhttp3.Call;

// OkHttp任务实现
public class OkHttpNetTask implements NetTask {
    private Call call;

    OkHttpNetTask(Call call) {
        this.call = call;
    }

    private volatile boolean cancelled = false;
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        // The flag is set only when a live Call is actually cancelled here, so a null or already
        // cancelled Call leaves isCancelled false.
        if (call != null && !call.isCanceled()) {
            cancelled = true;
            call.cancel();
        }
    }
}

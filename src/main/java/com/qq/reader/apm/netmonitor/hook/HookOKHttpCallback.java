/*
 * Wraps an enqueue callback so tracking for the call finishes before the app's own callback runs.
 * On failure it finishes with a null response.
 */
package com.qq.reader.apm.netmonitor.hook;

import com.tencent.matrix.util.MatrixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HookOKHttpCallback implements Callback {
    private Callback delegate;
    private NetWorkCallIssue issue;

    public HookOKHttpCallback(Callback callback, NetWorkCallIssue netWorkCallIssue) {
        delegate = callback;
        issue = netWorkCallIssue;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        MatrixLog.e("YAPM.HookOKHttpCallback", "onFailure, call %1s,Exception:%2s", call.hashCode(), e == null ? "" : e.toString());
        if (issue != null) {
            // Passes null because no response exists on failure.
            NetWorkTracker.finishTracking(call ,null, issue);
        }

        if (delegate != null) {
            delegate.onFailure(call, e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // finishTracking runs before the delegate, so an exception thrown by the app's callback
        // cannot skip it.
        if (issue != null) {
            NetWorkTracker.finishTracking(call, response, issue);
        }

        if (delegate != null) {
            delegate.onResponse(call, response);
        }
    }
}

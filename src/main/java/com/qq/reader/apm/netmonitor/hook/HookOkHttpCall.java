/*
 * Wraps synchronous execute and asynchronous enqueue on an OkHttp Call. Calls chosen by
 * NetWorkTracker.shouldTrack get an issue started before they run and finished when they complete.
 */
package com.qq.reader.apm.netmonitor.hook;

import com.qq.reader.annotation.ReplaceMethod;
import com.qq.reader.annotation.ReplaceParameter;
import com.tencent.matrix.util.MatrixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HookOkHttpCall {
    @ReplaceMethod
    @ReplaceParameter
    public static Response execute(Call call) throws IOException {
        MatrixLog.i("YAPM.HookOkHttpCall", "call.execute(),call is:" + call.hashCode());

        boolean shouldTrack = NetWorkTracker.shouldTrack(call);
        NetWorkCallIssue netWorkCallIssue = null;
        if (shouldTrack) {
            netWorkCallIssue = NetWorkTracker.startTracking(call);
        }
        // Stays null if execute throws, and that null is what finishTracking receives in the
        // finally block before the IOException propagates.
        Response result = null;
        try {
            result = call.execute();
        } catch (IOException e) {
            MatrixLog.e("YAPM.HookOkHttpCall", "call %1s,Exception:%2s", call.hashCode(), e.toString());
            throw e;
        } finally {
            // Runs on success and on any throwable, including unchecked ones, so every non-null
            // issue started here gets finished.
            if (shouldTrack && netWorkCallIssue != null) {

                NetWorkTracker.finishTracking(call, result, netWorkCallIssue);
            }
        }

        return result;

    }

    @ReplaceMethod
    @ReplaceParameter
    public static void enqueue(final Call call, final Callback callback) {
        MatrixLog.i("YAPM.HookOkHttpCall", "call.enqueue(),call is:" + call.hashCode());
        // Tracked calls get the wrapping callback; untracked ones are enqueued with the caller's
        // callback unchanged.
        if (NetWorkTracker.shouldTrack(call)) {
            final NetWorkCallIssue netWorkCallIssue = NetWorkTracker.startTracking(call);
            Callback callback1 = new HookOKHttpCallback(callback, netWorkCallIssue);
            call.enqueue(callback1);
        } else {
            call.enqueue(callback);
        }
    }
}

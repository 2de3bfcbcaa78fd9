/*
 * Checks whether a fixed host answers by running one GET to its /myreadinglife path. It uses a
 * client derived from the shared one and reports only whether the call threw. Unlike the JSON
 * tasks, it builds and executes the request itself in run() and calls the listener directly with a
 * null task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.common.conn.http.ipv6.IPV6HostInterceptor;
import com.tencent.qmethod.pandoraex.monitor.NetOkHttpMonitor;
import com.xx.reader.appconfig.OldFlavorConfig;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.task.ordinal.ReaderNetTask;
import com.ixlefen.networking.http.Http;
import com.ixlefen.networking.http.HttpClientWrapper;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetOnlineServerStateTask extends ReaderNetTask {
    private ReaderJSONNetTaskListener mReaderNetTaskListener;

    public GetOnlineServerStateTask(ReaderJSONNetTaskListener readerNetTaskListener) {
        this.mUrl = "https://" + OldFlavorConfig.newMinervaHost + "/myreadinglife";
        this.mReaderNetTaskListener = readerNetTaskListener;
        setPriority(4);
    }

    @Override
    public void run() {
        super.run();
        try {
            Request request = Http.buildRequest(this.mUrl, null, "GET", null, null);
            // newBuilder copies the shared client's settings, so removing the interceptor and
            // changing timeouts affect only this request.
            OkHttpClient.Builder builder = HttpClientWrapper.getClient().newBuilder();
            // Reach the server directly, without the IPv6 host rewriting
            Iterator<Interceptor> it = builder.interceptors().iterator();
            // The explicit iterator allows elements to be removed while walking the list.
            while (it.hasNext()) {
                if (it.next() instanceof IPV6HostInterceptor) {
                    it.remove();
                }
            }
            // Timeouts of 5 s to connect and 10 s to read limit how long the check can take.
            builder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
            Http.executeWithClient(NetOkHttpMonitor.inspectOkHttp(builder), request);
            // The response is not read, and the listener gets an empty string. Success means only
            // that execution returned without an exception.
            if (this.mReaderNetTaskListener != null) {
                this.mReaderNetTaskListener.onConnectionRecieveData(null, "", 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.mReaderNetTaskListener != null) {
                this.mReaderNetTaskListener.onConnectionError(null, e);
            }
        }
    }
}

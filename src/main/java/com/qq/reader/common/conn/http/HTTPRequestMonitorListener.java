/*
 * Logs each stage of an OkHttp call as one debug line tagged HTTPRequestMonitor, with the request
 * URL appended. Covered stages are call start, end and failure, DNS lookup, socket and TLS
 * connect, connection acquire and release, request headers and body, and response headers and
 * body. Each override first runs the base EventListener hook and then logs. The listener keeps no
 * per-call state, so the order of the lines follows the order in which OkHttp fires events for
 * each call, from callStart to callEnd or callFailed.
 */
package com.qq.reader.common.conn.http;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp事件监听，用于监控OkHttp请求过程
 */

public class HTTPRequestMonitorListener extends EventListener {
    private final String TAG = "HTTPRequestMonitor";

    /**
     * Gives the full URL of the call's original request, which ends every log line.
     */
    private String getUrl(Call call) {
        Request request = call.request();
        HttpUrl url = request.url();
        return url.toString();
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        Logger.d(TAG, "[callEnd] url:" + getUrl(call), true);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // Logs the exception's toString ahead of the URL; OkHttp closes a call with either callEnd
        // or callFailed.
        Logger.d(TAG, "[callFailed] error:" + ioe.toString() + " url:" + getUrl(call), true);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Logger.d(TAG, "[callStart] url:" + getUrl(call), true);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // The address's toString gives the host or IP with the port used for the socket.
        Logger.d(TAG, "[connectEnd]ip:" + inetSocketAddress.toString() + " url:" + getUrl(call), true);
    }

    @Override
    public void connectFailed(Call call,
                              InetSocketAddress inetSocketAddress,
                              Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // Logs only the address and the URL; the IOException and protocol go to super but are not
        // logged. OkHttp may then try another route, so another connectStart can follow.
        Logger.d(TAG, "[connectFailed]ip:" + inetSocketAddress.toString() + " url:" + getUrl(call), true);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        Logger.d(TAG, "[connectStart]ip:" + inetSocketAddress.toString() + " url:" + getUrl(call), true);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        // A call can acquire and release connections more than once, for example across redirects,
        // so these lines can repeat for one URL.
        Logger.d(TAG, "[connectionAcquired] url:" + getUrl(call), true);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        Logger.d(TAG, "[connectionReleased] url:" + getUrl(call), true);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // The resolved addresses appear in List.toString form.
        Logger.d(TAG, "[dnsEnd]domainName:" + domainName + " iplist:" + inetAddressList.toString() + " url:" + getUrl(call), true);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        Logger.d(TAG, "[dnsStart]domainName:" + domainName + " url:" + getUrl(call), true);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        // The byte count is not logged here, unlike in responseBodyEnd.
        Logger.d(TAG, "[requestBodyEnd] url:" + getUrl(call), true);
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        Logger.d(TAG, "[requestBodyStart] url:" + getUrl(call), true);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        Logger.d(TAG, "[requestHeadersEnd] url:" + getUrl(call), true);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        Logger.d(TAG, "[requestHeadersStart] url:" + getUrl(call), true);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        Logger.d(TAG, "[responseBodyEnd] byteCount:" + byteCount + " url:" + getUrl(call), true);
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        Logger.d(TAG, "[responseBodyStart] url:" + getUrl(call), true);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        Logger.d(TAG, "[responseHeadersEnd] url:" + getUrl(call), true);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        Logger.d(TAG, "[responseHeadersStart] url:" + getUrl(call), true);
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        // Fires only for TLS connections; the handshake details are passed to super but not
        // logged.
        Logger.d(TAG, "[secureConnectEnd] url:" + getUrl(call), true);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        Logger.d(TAG, "[secureConnectStart] url:" + getUrl(call), true);
    }
}

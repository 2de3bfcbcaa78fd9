/*
 * Wraps the EventListener OkHttp creates for a call and turns selected connection phases into
 * timestamps on that call's NetWorkCallIssue. Each callback runs the base no-op, forwards to the
 * wrapped listener when there is one, then looks the call up in HookCallPool. Only calls
 * registered there get values written; every other call is merely logged. Timestamps come from
 * System.nanoTime, which NetWorkCallIssue later subtracts and divides into milliseconds. Because
 * the setters overwrite, a phase that repeats within one call, such as a reconnect, keeps only its
 * latest timing.
 */
package com.qq.reader.apm.netmonitor.hook;

import com.tencent.matrix.util.MatrixLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class HookEventListener extends EventListener {
    /**
     * Null-checked before every forward, so wrapping a null listener only drops the forwarding.
     */
    private EventListener delegate;

    public HookEventListener(EventListener listener) {
        delegate = listener;
    }

    /**
     * Forwards and logs only; nothing is written to the issue here.
     */
    @Override
    public void callStart(Call call) {
        super.callStart(call);
        if (delegate != null) {
            delegate.callStart(call);
        }

        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s callStart",call.hashCode(), call.request().url());
    }

    /**
     * Marks the start of name resolution. OkHttp skips DNS events when it reuses a pooled
     * connection, so both DNS fields can stay 0 and the DNS duration then computes to 0.
     */
    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        if (delegate != null) {
            delegate.dnsStart(call, domainName);
        }

        NetWorkCallIssue netWorkCallIssue = HookCallPool.getIssue(call);
        if (netWorkCallIssue != null) {
            netWorkCallIssue.setDnsStartTime(System.nanoTime());
            MatrixLog.d("YAPM.HookEventListener", "call %1s %2s dnsStart",call.hashCode(), call.request().url());
        }
    }

    /**
     * Paired with dnsStart. If resolution throws, this never fires, so the start stays set with an
     * end of 0 and getDnsElapsedTime reports -1.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        if (delegate != null) {
            delegate.dnsEnd(call, domainName, inetAddressList);
        }

        NetWorkCallIssue netWorkCallIssue = HookCallPool.getIssue(call);
        if (netWorkCallIssue != null) {
            netWorkCallIssue.setDnsEndTime(System.nanoTime());
            MatrixLog.d("YAPM.HookEventListener", "call %1s %2s dnsEnd",call.hashCode(), call.request().url());
        }
    }

    /**
     * Records the start of the socket connect. When several routes are tried, each attempt
     * overwrites this value, so the TCP time covers only the last attempt.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        if (delegate != null) {
            delegate.connectStart(call, inetSocketAddress, proxy);
        }

        NetWorkCallIssue netWorkCallIssue = HookCallPool.getIssue(call);
        if (netWorkCallIssue != null) {
            netWorkCallIssue.setTcpStartTime(System.nanoTime());
            MatrixLog.d("YAPM.HookEventListener", "call %1s %2s connectStart",call.hashCode(), call.request().url());
        }
    }

    /**
     * The TLS handshake is not timed on its own; it falls inside the connectStart to connectEnd
     * span. The log line here is written only when a wrapped listener exists.
     */
    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        if (delegate != null) {
            delegate.secureConnectStart(call);
            MatrixLog.d("YAPM.HookEventListener", "call %1s %2s secureConnectStart",call.hashCode(), call.request().url());
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        if (delegate != null) {
            delegate.secureConnectEnd(call, handshake);
            MatrixLog.d("YAPM.HookEventListener", "call %1s %2s secureConnectEnd",call.hashCode(), call.request().url());
        }
    }

    /**
     * Closes the TCP span. With connectStart at 1_000_000_000 ns and connectEnd at 1_045_000_000
     * ns, getTcpElapsedTime gives 45 ms.
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        if (delegate != null) {
            delegate.connectEnd(call, inetSocketAddress, proxy, protocol);
        }

        NetWorkCallIssue netWorkCallIssue = HookCallPool.getIssue(call);
        if (netWorkCallIssue != null) {
            netWorkCallIssue.setTcpEndTime(System.nanoTime());
            MatrixLog.d("YAPM.HookEventListener", "call %1s %2s connectEnd",call.hashCode(), call.request().url());
        }
    }

    /**
     * No end time is written on failure. If no later attempt succeeds, the issue keeps a start
     * with an end of 0 and the TCP time reads -1.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        if (delegate != null) {
            delegate.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s connectFailed",call.hashCode(), call.request().url());
    }

    /**
     * Only logged. Acquiring a pooled connection here is why DNS and connect events may never fire
     * for this call.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        if (delegate != null) {
            delegate.connectionAcquired(call, connection);
        }

        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s connectionAcquired",call.hashCode(), call.request().url());
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        if (delegate != null) {
            delegate.connectionReleased(call, connection);
        }

        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s connectionReleased",call.hashCode(), call.request().url());
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        if (delegate != null) {
            delegate.requestHeadersStart(call);
        }

        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s requestHeadersStart",call.hashCode(), call.request().url());
    }

    /**
     * Stored as the moment the request was sent when there is no body. getHttpElapsedTime falls
     * back to it when requestBodyEndTime is 0.
     */
    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        if (delegate != null) {
            delegate.requestHeadersEnd(call, request);
        }
        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s requestHeadersEnd",call.hashCode(), call.request().url());

        NetWorkCallIssue netWorkCallIssue = HookCallPool.getIssue(call);
        if (netWorkCallIssue != null) {
            long nanoTime = System.nanoTime();
            netWorkCallIssue.setRequestHeadersEndTime(nanoTime);
            MatrixLog.d("YAPM.HookEventListener", "call %1s %2s requestHeadersEnd:%3s",call.hashCode(), call.request().url(),nanoTime);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        if (delegate != null) {
            delegate.requestBodyStart(call);
        }
        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s requestBodyStart",call.hashCode(), call.request().url());
    }

    /**
     * Only the timestamp is stored; byteCount is ignored here.
     */
    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        if (delegate != null) {
            delegate.requestBodyEnd(call, byteCount);
        }
        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s requestBodyEnd",call.hashCode(), call.request().url());

        NetWorkCallIssue netWorkCallIssue = HookCallPool.getIssue(call);
        if (netWorkCallIssue != null) {
            long nanoTime = System.nanoTime();
            netWorkCallIssue.setRequestBodyEndTime(nanoTime);
            MatrixLog.d("YAPM.HookEventListener", "call %1s %2s requestBodyEndTime:%3s",call.hashCode(), call.request().url(),nanoTime);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        if (delegate != null) {
            delegate.responseHeadersStart(call);
        }
        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s responseHeadersStart",call.hashCode(), call.request().url());
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        if (delegate != null) {
            delegate.responseHeadersEnd(call, response);
        }
        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s responseHeadersEnd",call.hashCode(), call.request().url());
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        if (delegate != null) {
            delegate.responseBodyStart(call);
        }
        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s responseBodyStart",call.hashCode(), call.request().url());
    }

    /**
     * Stores the response body byte count, which toJson adds to requestBodyLength for totalSize.
     * For example, 300 request bytes and 1200 response bytes give 1500.
     */
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        if (delegate != null) {
            delegate.responseBodyEnd(call, byteCount);
        }

        NetWorkCallIssue netWorkCallIssue = HookCallPool.getIssue(call);
        if (netWorkCallIssue != null) {
            netWorkCallIssue.setResponseLength(byteCount);
            MatrixLog.d("YAPM.HookEventListener", "call %1s %2s responseBodyEnd,byteCount:%3s",
                    call.hashCode(), call.request().url(),byteCount);
        }
    }

    /**
     * Forwards and logs only. Tracking is finished through HookOkHttpCall or HookOKHttpCallback,
     * not here.
     */
    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        if (delegate != null) {
            delegate.callEnd(call);
        }

        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s callEnd",call.hashCode(), call.request().url());
    }

    /**
     * Forwards the failure and logs; nothing on the issue changes here.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        if (delegate != null) {
            delegate.callFailed(call, ioe);
        }

        MatrixLog.d("YAPM.HookEventListener", "call %1s %2s callFailed",call.hashCode(), call.request().url());
    }

}

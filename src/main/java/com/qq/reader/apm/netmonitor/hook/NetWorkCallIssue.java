/*
 * Collects one HTTP call's identity, outcome, sizes and nanosecond timestamps, and turns them into
 * millisecond durations for logging and JSON reporting. The hook classes fill in the setters while
 * the call runs. The duration getters subtract pairs of timestamps, and toString and toJson read
 * those getters. Values read before the call finishes may therefore show -1 or partial data.
 */
package com.qq.reader.apm.netmonitor.hook;

import android.text.TextUtils;

import com.tencent.matrix.util.MatrixLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkCallIssue {
    private String api;
    private String host;
    private String requestUrl;
    private String method;
    /**
     * A value of 0 or below makes toString print the short form without timings.
     */
    private int code;
    private boolean result;

    /**
     * The dns and tcp fields hold System.nanoTime readings, which only mean something as
     * differences. A value of 0 means the phase was never recorded.
     */
    private long dnsStartTime;
    private long dnsEndTime;
    private long tcpStartTime;
    private long tcpEndTime;
    private long callStartTime;
    private long callEndTime;
    private long requestHeadersEndTime;
    private long requestBodyEndTime;

    private long requestBodyLength;
    private long responseLength;

    private long responseStartTime;

    public void setCallStartTime(long callStartTime) {
        this.callStartTime = callStartTime;
    }

    public void setCallEndTime(long callEndTime) {
        this.callEndTime = callEndTime;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public long getResponseLength() {
        return responseLength;
    }

    public void setResponseLength(long responseLength) {
        this.responseLength = responseLength;
    }

    public long getRequestBodyLength() {
        return requestBodyLength;
    }

    public void setRequestBodyLength(long requestBodyLength) {
        this.requestBodyLength = requestBodyLength;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setRequestHeadersEndTime(long requestHeadersEndTime) {
        this.requestHeadersEndTime = requestHeadersEndTime;
    }

    public void setRequestBodyEndTime(long requestBodyEndTime) {
        this.requestBodyEndTime = requestBodyEndTime;
    }

    @Override
    public String toString() {
        String result;
        // A code of 0 or less gives the short form, which has the request size but no timings or
        // result.
        if (code <= 0) {
            result = "[api:" + api + ";host:" + host + ";requestUrl:"
                    + requestUrl + ";mRequestBodyLength:" + requestBodyLength + "]";

        } else {
            result = "[api:" + api
                    + ";host:" + host
                    + ";requestUrl:" + requestUrl
                    + ";startTime:" + callStartTime
                    + ";CallElapseTime:" + getCallElapsedTime()
                    + ";DNSTime:" + getDnsElapsedTime()
                    + ";TcpConnTime:" + getTcpElapsedTime()
                    + ";result:" + this.result
                    +";code:"+code
                    +";responseLength:"+responseLength+"]";
        }
        return result;
    }

    public void setDnsStartTime(long dnsStartTime) {
        this.dnsStartTime = dnsStartTime;
    }

    public void setDnsEndTime(long dnsEndTime) {
        this.dnsEndTime = dnsEndTime;
    }

    /**
     * Returns -1 and logs when exactly one of start and end is 0; when both are 0 it returns 0.
     * Otherwise the nanosecond difference is divided by 1_000_000 and truncated, so start
     * 5_000_000 and end 17_500_000 give 12 ms.
     */
    public long getCallElapsedTime() {
        if ((callStartTime == 0 && callEndTime != 0)
                || (callStartTime != 0 && callEndTime == 0)) {
            MatrixLog.e("YAPM.NetWorkCallIssue", "mCallStartTime:%1s,mCallEndTime:%2s,url:%3s"
                    , callStartTime, callEndTime, requestUrl);
            return -1;
        } else {
            return (callEndTime - callStartTime) / 1000000;
        }
    }

    /**
     * Applies the same rule to the DNS pair. A reused connection with no DNS events yields 0, not
     * -1.
     */
    public long getDnsElapsedTime() {
        if ((dnsStartTime == 0 && dnsEndTime != 0)
                || (dnsStartTime != 0 && dnsEndTime == 0)) {
            MatrixLog.e("YAPM.NetWorkCallIssue", "mDnsStartTime:%1s,mDnsEndTime:%2s,url:%3s"
                    , dnsStartTime, dnsEndTime, requestUrl);
            return -1;
        } else {
            return (dnsEndTime - dnsStartTime) / 1000000;
        }
    }

    /**
     * Applies the same rule to the TCP pair. A start with no matching end, as after a failed
     * connect, yields -1.
     */
    public long getTcpElapsedTime() {
        if ((tcpStartTime == 0 && tcpEndTime != 0)
                || (tcpStartTime != 0 && tcpEndTime == 0)) {
            MatrixLog.e("YAPM.NetWorkCallIssue", "mTcpConnectStartTime:%1s,mTcpConnectEndTime:%2s,url:%3s"
                    , tcpStartTime, tcpEndTime, requestUrl);
            return -1;
        } else {
            return (tcpEndTime - tcpStartTime) / 1000000;
        }
    }

    /**
     * Measures from the end of the request to responseStartTime, returning -1 when that is not
     * positive. For example, a body end of 2_000_000_000 and a response start of 2_080_000_000
     * give 80 ms. With a body end of 0, the headers end is used as the base instead.
     */
    public long getHttpElapsedTime() {
        if (responseStartTime <= 0) {
            return -1;
        }
        long requestEndTime = requestBodyEndTime;
        // Without a body end time (e.g. GET, HEAD or DELETE), the header end is used instead.
        if (requestBodyEndTime <= 0){
            requestEndTime = requestHeadersEndTime;
        }
        return (responseStartTime - requestEndTime) / 1000000;
    }

    public void setTcpStartTime(long tcpStartTime) {
        this.tcpStartTime = tcpStartTime;
    }

    public void setTcpEndTime(long tcpEndTime) {
        this.tcpEndTime = tcpEndTime;
    }


    /**
     * Builds {total, totalSize, isFailed, transactions:[{dns, http, tcp, url}]}, with every
     * duration in milliseconds and -1 standing for an incomplete pair.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            long call = getCallElapsedTime();
            jsonObject.put("total", call);
            long size = getRequestBodyLength() + getResponseLength();
            long dns = getDnsElapsedTime();
            long http = getHttpElapsedTime();
            long tcp = getTcpElapsedTime();
            String url = getRequestUrl();
            jsonObject.put("totalSize", size);
            // isFailed is the negation of result, so an issue whose result was never set reports
            // as failed.
            jsonObject.put("isFailed", !isResult());

            JSONArray transactons = new JSONArray();
            JSONObject trans = new JSONObject();
            trans.put("dns", dns);
            trans.put("http", http);
            trans.put("tcp", tcp);
            trans.put("url", url);
            transactons.put(trans);

            jsonObject.put("transactions", transactons);
            // 3600*1000 ms is one hour. A DNS or TCP time that is negative or longer than that is
            // only logged, and the JSON still carries it.
            if(dns< 0 || dns> 3600*1000 || tcp<0||tcp>3600*1000) {
                MatrixLog.e("YAPM.NetWorkCallIssue","url:%1s,dnsElapseTime:%2s,tcpConnElapseTime:%3s",url,dns,tcp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}

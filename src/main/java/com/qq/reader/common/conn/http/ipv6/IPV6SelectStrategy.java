/*
 * Carries the host selection type and its memory interval, which default to type "1" and one hour.
 */
package com.qq.reader.common.conn.http.ipv6;

public class IPV6SelectStrategy {

    private String type = "1";          //选择ipv6策略
    private long intervalMs = 60 * 60 * 1000;        //选择ipv6的有效期毫秒数

    public long getIntervalMs() {
        return intervalMs;
    }
    public String getType() {
        return type;
    }
    public void setIntervalMs(long intervalMs) {
        // Out-of-range values are ignored and the previous interval is kept: 0 and 90 minutes (5
        // 400 000 ms) both change nothing.
        if (intervalMs <= 0 || intervalMs > 60 * 60 * 1000) {
            return;
        }
        this.intervalMs = intervalMs;
    }

    public void setType(String type) {
        this.type = type;
    }
}

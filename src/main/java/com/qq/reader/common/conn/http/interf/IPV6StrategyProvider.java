/*
 * Supplies the host selection strategy that the IPv6 interceptor reads.
 */
package com.qq.reader.common.conn.http.interf;

import com.qq.reader.common.conn.http.ipv6.IPV6SelectStrategy;

public interface IPV6StrategyProvider {
    /**
     * 获取选择站点的策略
     */
    IPV6SelectStrategy getSelectStrategy();
}

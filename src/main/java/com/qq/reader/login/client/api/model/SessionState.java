/*
 * Enumerates the two session states, LOGIN and LOGOUT, in that declaration order.
 */
package com.qq.reader.login.client.api.model;

public enum SessionState {
    // 表示会话状态为已登录
    LOGIN,
    // 表示会话状态为已退出
    LOGOUT
}

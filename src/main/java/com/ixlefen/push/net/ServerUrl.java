/*
 * Picks the push service host for API, log and report requests, and all three getters return the
 * same host.
 */
package com.ixlefen.push.net;

/**
 * 推送服务的地址；测试环境下切到测试服务器。
 */
public class ServerUrl {

    private static final String HOST = "https://msg-server.example";
    private static final String TEST_HOST = "https://msg-server-test.example";

    /**
     * Volatile, so a switch made on one thread is seen by requests on other threads. No method
     * switches back to the normal host.
     */
    private static volatile boolean sTestServer;

    /** 之后的请求都发到测试服务器。 */
    public static void useTestServer() {
        sTestServer = true;
    }

    private static String host() {
        return sTestServer ? TEST_HOST : HOST;
    }

    public static String getApiUrl() {
        return host();
    }

    public static String getLogUrl() {
        return host();
    }

    public static String getReportUrl() {
        return host();
    }
}

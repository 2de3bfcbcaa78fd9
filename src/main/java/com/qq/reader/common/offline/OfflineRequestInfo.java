package com.qq.reader.common.offline;

/**
 * Answer of a request a web page made through the app: the page's JS callback name and the
 * result to hand it.
 */
public class OfflineRequestInfo {
    private final String callback;
    private final String result;

    public OfflineRequestInfo(String callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    public String getCallback() {
        return callback;
    }

    public String getResult() {
        return result;
    }
}

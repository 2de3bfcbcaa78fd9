package com.qq.reader.common.monitor.channel;

/**
 * The statistics parameters (a JSON string) that came with a book from the place where the user
 * found it; they go along with later reports on that book.
 */
public class StatParam {

    private final String bid;
    private final String params;

    public StatParam(String bid, String params) {
        this.bid = bid;
        this.params = params;
    }

    public String getBid() {
        return bid;
    }

    public String getParams() {
        return params;
    }

    public String getParamString() {
        return params;
    }

    public String getExtra() {
        return params;
    }
}

package com.qq.reader.common.monitor.channel;

import com.qq.reader.common.Init;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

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

    /** Reports the book's parameters once more, with the book id, where the book is shown again. */
    public void report() {
        Map<String, String> map = new HashMap<>();
        map.put("bid", bid);
        map.put("stat_params", params);
        RDM.stat("event_stat_param", map, Init.applicationContext);
    }
}

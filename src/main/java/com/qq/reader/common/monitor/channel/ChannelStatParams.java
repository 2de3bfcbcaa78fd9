package com.qq.reader.common.monitor.channel;

/**
 * The statistics parameters of the channel a book came by (see {@link StatParam}), as the reading
 * page adds them to its read-time reports.
 */
public class ChannelStatParams extends StatParam {

    public ChannelStatParams(String bid, String params) {
        super(bid, params);
    }

    public String getStatParams() {
        return getParams();
    }
}

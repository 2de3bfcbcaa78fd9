/*
 * Reports a reward video delivery for an ad position, optionally with a book id, sending the
 * position and book ids as query parameters. Every constructor applies the same failure type.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

// 激励视频上报显示
public class RevardVideoDeliverTask extends ReaderProtocolJSONTask {

    public RevardVideoDeliverTask(NetTaskListener onConnectionListener, String adId) {
        super(onConnectionListener);
        mUrl = AppUrlConfig.REWARD_VIDEO_DELIVER_URL + "adPositionId=" + adId;
        setFailedType(1, 2);
    }

    public RevardVideoDeliverTask(NetTaskListener onConnectionListener, String adId, String bid) {
        super(onConnectionListener);
        mUrl = AppUrlConfig.REWARD_VIDEO_DELIVER_URL + "adPositionId=" + adId + "&bid="+bid;
        setFailedType(1, 2);
    }

    /**
     * This constructor sets no URL, only the listener and the failure type.
     */
    public RevardVideoDeliverTask(NetTaskListener onConnectionListener) {
        super(onConnectionListener);
        setFailedType(1, 2);
    }
}

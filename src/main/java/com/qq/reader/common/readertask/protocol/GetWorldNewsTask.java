/*
 * Requests the world weekly news info and appends the last stored world-news timestamp to the
 * request URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 获取世界周刊的信息
 */

public class GetWorldNewsTask extends ReaderProtocolJSONTask {

    public GetWorldNewsTask(NetTaskListener listener) {
        super(listener);
        long lastTime = AppConfigTimestamp.WorldNews.getLastTime();
        // The timestamp is appended with no separator or key of its own.
        mUrl = AppUrlConfig.WORLD_NEWS_URL + lastTime;
    }

}

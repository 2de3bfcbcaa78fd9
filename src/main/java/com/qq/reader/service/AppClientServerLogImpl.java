package com.qq.reader.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.api.IAppClientServerLogApi;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.common.stat.ServerLog;

/**
 * The app's side of the server log for modules that only see IAppClientServerLogApi: events go to ServerLog's
 * file, messages to the log.
 */
@Route(path = "/serverlog/api")
public class AppClientServerLogImpl implements IAppClientServerLogApi {

    @Override
    public void reportLogEvent(int eventId, int type) {
        ServerLog.report(eventId, type);
    }

    @Override
    public void reportLogMessage(String message) {
        Logger.i("ServerLog", message, true);
    }

    @Override
    public void init(Context context) {
    }
}

/*
 * ARouter provider for reporting log events by id and type, or plain log messages.
 */
package com.qq.reader.api;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IAppClientServerLogApi extends IProvider {

    void reportLogEvent(int eventId, int type);

    void reportLogMessage(String message);
}

/*
 * JSON protocol task whose header map is reset to a single User-Agent, taken from the app's system
 * config, each time the basic headers are built.
 */
package com.qq.reader.ad.task;

import com.qq.reader.appconfig.Config;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class AdvApiEventTask extends ReaderProtocolJSONTask {
    public AdvApiEventTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        // Registers failure types 1 and 2 through the base task's setFailedType.
        setFailedType(1, 2);
    }


    @Override
    public HashMap<String, String> getBasicHeader() {
        // Clearing first drops headers left from an earlier call, so the returned map holds only
        // User-Agent.
        this.mHeaders.clear();

        this.mHeaders.put("User-Agent" , Config.SysConfig.getUserAgent());
        return this.mHeaders;
    }
}

/*
 * Retry task that YWPushImpl passes to ReaderTaskFailedManager after a failed alias bind; running
 * it calls bindAlias again with the application context.
 */
package com.qq.reader.common.push.platform.ywpush;

import com.xx.reader.ReaderApplication;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

/**
 * alias 绑定重试
 */
public class YWPushTaskOfAlias extends ReaderShortTask {

    public YWPushTaskOfAlias() {
        super();
        setFailedType(1);
        setPriority(3);
    }

    @Override
    public void run() {
        super.run();
        YWPushImpl.getInstance().bindAlias(ReaderApplication.getApplicationImp());
    }
}

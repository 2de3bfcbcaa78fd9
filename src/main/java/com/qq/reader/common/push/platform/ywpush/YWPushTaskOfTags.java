/*
 * Retry task that YWPushImpl passes to ReaderTaskFailedManager after a failed tag bind; running it
 * calls setTags again with the application context.
 */
package com.qq.reader.common.push.platform.ywpush;

import com.xx.reader.ReaderApplication;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

/**
 * tags 绑定重试
 */
public class YWPushTaskOfTags extends ReaderShortTask {

    public YWPushTaskOfTags() {
        super();
        setFailedType(1);
        setPriority(3);
    }

    @Override
    public void run() {
        super.run();
        YWPushImpl.getInstance().setTags(ReaderApplication.getApplicationImp());
    }
}

/*
 * Only forwards the listener to the JSON task base class and sets no URL or parameters itself.
 */
package com.qq.reader.common.readertask.protocol;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class UserQASettingGetInfoTask extends ReaderProtocolJSONTask {
    public UserQASettingGetInfoTask(ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
    }
}

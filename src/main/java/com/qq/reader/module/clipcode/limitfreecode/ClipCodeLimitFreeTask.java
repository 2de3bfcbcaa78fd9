package com.qq.reader.module.clipcode.limitfreecode;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ClipCodeLimitFreeTask extends ReaderProtocolJSONTask {
    public ClipCodeLimitFreeTask(ReaderJSONNetTaskListener l, String code) {
        super(l);
        // The code is the only query parameter. For example, "AB12" gives s4 + "?code=AB12".
        this.mUrl = OldServerUrl.s4 + "?code=" + code;
    }
}

package com.qq.reader.module.clipcode.limitfreecode;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ClipCodeLimitFreeTask extends ReaderProtocolJSONTask {
    public ClipCodeLimitFreeTask(ReaderJSONNetTaskListener l, String code) {
        super(l);
        // The code is the only query parameter. For example, "AB12" gives CLIP_CODE_LIMIT_FREE_URL + "?code=AB12".
        this.mUrl = OldServerUrl.CLIP_CODE_LIMIT_FREE_URL + "?code=" + code;
    }
}

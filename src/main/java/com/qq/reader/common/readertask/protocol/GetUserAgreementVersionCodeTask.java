/*
 * Requests the user agreement version information from the common server at a fixed address.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 获取UserAgreement 版本信息
 */

public class GetUserAgreementVersionCodeTask  extends ReaderProtocolJSONTask {

    public GetUserAgreementVersionCodeTask(ReaderJSONNetTaskListener listener) {
        super(listener);

        // The query is constant, with no per-user or per-call values added.
        mUrl = OldServerUrl.COMMON_SERVER_URL+  "common/agreement?needContent=0";
    }

}

/*
 * Builds the KAPAI_DROP_URL request from a bid and an int cid. No listener is given because the
 * superclass's no-argument constructor runs implicitly. Both reporting overrides only call super.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class RequestKapaiDropTask extends ReaderProtocolJSONTask {

    public RequestKapaiDropTask(String bid, int cid) {
        mUrl = OldServerUrl.KAPAI_DROP_URL + "bid=" + bid + "&cid=" + cid;
        setFailedType(1,2);
    }

    @Override
    protected void reportSuccessToRDM(boolean fromCache) {
        super.reportSuccessToRDM(fromCache);
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isUserCancelOperation, Exception error) {
        super.reportFinallyErrorToRDM(isUserCancelOperation, error);
    }
}

/*
 * Claims the rookie benefit by requesting one fixed URL. All three reporting overrides only call
 * super, so success, first-error and final-error reporting behave as in the base task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ReceiveVipVersionRookieBenefitTask extends ReaderProtocolJSONTask {

    public ReceiveVipVersionRookieBenefitTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        // No query string is appended, so every instance requests the same URL.
        mUrl = OldServerUrl.RECEIVE_ROOKIE_BENEFIT_URL;
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception error){
        super.reportFirstTimeErrorToRDM(error);
    }

    @Override
    protected void reportSuccessToRDM(boolean isFromCache) {
        super.reportSuccessToRDM(isFromCache);
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isUserCancelOperation, Exception error) {
        super.reportFinallyErrorToRDM(isUserCancelOperation, error);
    }
}

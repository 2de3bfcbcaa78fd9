/*
 * Requests the popup medal data, sending whether the user config reports a head as the
 * needMedalInfo flag. It logs an RDM event on the final success or failure, after the base class
 * reports.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

/**
 * 勋章弹窗业务
 */

public class GetPopupMedalTask extends ReaderProtocolJSONTask {


    public GetPopupMedalTask(ReaderJSONNetTaskListener mReaderJSONTaskListener) {
        super(mReaderJSONTaskListener);
        // The config is read once, at construction, so later changes do not affect a task that is
        // already built. Joining a boolean to a string gives needMedalInfo=true or
        // needMedalInfo=false.
        boolean isHasHead = Config.UserConfig.isHasHead(ReaderApplication.getApplicationImp());
        mUrl = OldServerUrl.MedalUrl.POPUP_MEDAL+"?needMedalInfo="+isHasHead;
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean successByCache, Exception e) {
        super.reportFinallyErrorToRDM(successByCache, e);
        RDM.stat("event_medal_get_popup_medal", false, getTaskExecTime(), 0L, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean successByCache) {
        super.reportSuccessToRDM(successByCache);
        RDM.stat("event_medal_get_popup_medal", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
    }
}

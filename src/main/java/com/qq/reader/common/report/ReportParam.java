/*
 * Singleton that supplies the logged-in user id from LoginConfig and sends ReportData events
 * through RDM.stat.
 */
package com.qq.reader.common.report;

import com.qq.reader.login.client.api.define.LoginConfig;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class ReportParam {

    public static ReportParam getInstance() {
        return HOLDER.instance;
    }

    public static class HOLDER {
        public static ReportParam instance = new ReportParam();
    }

    private ReportParam() {
    }

    public String getUserId() {
        return LoginConfig.getUserId();
    }

    /**
     * A null event is dropped; both numeric arguments are always zero here.
     */
    public static void report(ReportData data) {
        if (data == null) {
            return;
        }
        RDM.stat(data.getEventName(), data.isSuccess(), 0L, 0L, data.toParams(), ReaderApplication.getApplicationImp());
    }
}

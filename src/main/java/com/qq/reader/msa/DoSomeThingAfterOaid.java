/*
 * Runs execute when runAfterOaid is called, either at once or, if needsOaid is true and the app
 * config holds no OAID yet, only by setting oaidPending, which getOaidPending reports.
 */
package com.qq.reader.msa;

import com.qq.reader.appconfig.Config;
import com.xx.reader.ReaderApplication;

abstract class DoSomeThingAfterOaid {
    private volatile boolean oaidPending = false;

    /* 是否需要首先等待 OAID 返回 */
    public abstract boolean needsOaid();

    public abstract void execute();

    public void runAfterOaid() {
        if (needsOaid()) {
            if (Config.SysConfig.getOaid(ReaderApplication.getApplicationImp()) == null) {
                oaidPending = true;
            } else {
                execute();
            }
        } else {
            execute();
        }
    }

    public boolean getOaidPending() {
        return oaidPending;
    }
}

/*
 * Lazily creates a single shared instance whose init registers this app's account, statistics,
 * server URL, toast, logger, jump and youth-mode implementations on the payment runtime singleton.
 */
package com.qq.reader.module.ywpay;

import com.xx.pay.runtime.YWPayRunTime;

public class YWPayIniter {
    private static YWPayIniter instance;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized YWPayIniter getInstance() {
        if (instance == null) {
            instance = new YWPayIniter();
        }
        return instance;
    }

    /**
     * Each call registers fresh instances, replacing earlier ones.
     */
    public void init() {
        YWPayRunTime ywPayRunTime = YWPayRunTime.getInstance();
        ywPayRunTime.setAccount(new YWPayAccountImpl());
        ywPayRunTime.setRDM(new YWPayRDMImpl());
        ywPayRunTime.setServerUrl(new YWPayServerImpl());
        ywPayRunTime.setToast(new YWPayToastImpl());
        ywPayRunTime.setLogger(new YWPayLoggerImpl());
        ywPayRunTime.setJumpActivity(new YWPayJumpActivity());
        ywPayRunTime.setYoungerMode(new YWPayYoungerModeImpl());
    }
}

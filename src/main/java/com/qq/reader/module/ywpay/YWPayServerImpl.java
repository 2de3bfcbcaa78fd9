/*
 * Answers the payment module's server URL lookups by key and reports the current build environment
 * from Debug.
 */
package com.qq.reader.module.ywpay;

import com.xx.pay.payinject.IServerUrl;
import com.xx.reader.appconfig.Debug;
import com.xx.reader.appconfig.ServerUrl;

public class YWPayServerImpl implements IServerUrl {

    @Override
    public String getServerUrl(String key) {
        // Only "younger" and "balance" map to URLs; any other key gives an empty string, and a
        // null key throws NullPointerException from the string switch.
        switch (key) {
            case "younger":
                return ServerUrl.youngerLimitUrl;
            case "balance":
                return ServerUrl.UserAuth.amountBalanceUrl;
            default:
                return "";
        }
    }

    @Override
    public boolean isRelease() {
        return Debug.isRelease();
    }

    @Override
    public boolean isPtEnvironment() {
        return Debug.isPtEnvironment();
    }

    @Override
    public boolean isPreRelease() {
        return Debug.isPreRelease();
    }
}

/*
 * Handles the "recharge" action of a routed URL. parserURL matches the type case-insensitively and
 * calls startRecharge. If the user is logged in, startRecharge opens the charge flow right away.
 * Otherwise it starts a login whose callback runs the recharge again, but only after a successful
 * login. The charge entry point comes from the paySource parameter.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.login.client.api.define.LoginManager;

import java.util.List;

public class URLServerOfCoin extends URLServer {

    private final String mRechargeType = "recharge"; //充值

    private final String mPaySourceKey = "paySource"; //充值入口

    public URLServerOfCoin(Activity activity, String type, String params) {
        super(activity, type, params);
    }

    private void onLoginResult(int loginResult) {
        // 1 means the login succeeded
        if (loginResult == 1) {
            startRecharge();
        }
    }

    @Override
    public void initValidActions(List<String> types) {
        types.add(mRechargeType);
    }

    @Override
    public boolean parserURL() throws Exception {
        String type = getType();
        if (mRechargeType.equalsIgnoreCase(type)) {
            startRecharge();
            return true;
        }
        return false;
    }

    public void startRecharge() {
        Activity activity = getActivity();
        if (!LoginManager.isLogin()) {
            final JSLogin login = new JSLogin(activity);
            // The callback goes back into startRecharge through onLoginResult only when the result
            // is 1, so a failed or cancelled login ends here and no charge starts.
            login.setNextLoginTask(result -> onLoginResult(result));
            login.loginWithFrom(-1);
            return;
        }
        String paySource = getParams().get(mPaySourceKey);
        if (TextUtils.isEmpty(paySource)) {
            // A URL without paySource, or with paySource="", charges with source "0".
            paySource = "0";
        }
        final JSPay jsPay = new JSPay(activity);
        jsPay.startCharge(activity, 0, "", paySource);
    }
}

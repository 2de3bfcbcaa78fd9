package com.xx.pay;

import android.app.Activity;

import com.ixlefen.pay.core.PayInfoCallBack;
import com.ixlefen.pay.core.YWPayCore;
import com.xx.pay.debug.YWPayLogger;
import com.xx.pay.payinject.IAccount;
import com.xx.pay.runtime.YWPayRunTime;

/**
 * Pay of one screen: loads the pay options of the signed-in account and starts a pay through the pay SDK
 * (YWPayBridge). The pay type "vip" makes it a month pay.
 */
public class PayManager {

    private static final String TAG = "PayManager";
    private static final String PAY_TYPE_VIP = "vip";

    private String payType = "";

    public void setPayType(String payType) {
        this.payType = payType == null ? "" : payType;
    }

    /**
     * Starts a pay of amount (yuan) for ywAmount coins through channelId; the result comes back through the pay
     * SDK's result broadcast.
     */
    public void startPay(Activity activity, int channelId, long ywAmount, float amount, String productId) {
        new YWPayBridge(null).startPay(activity, channelId, ywAmount, amount, PAY_TYPE_VIP.equals(payType) ? 2 : 1,
                productId);
    }

    /** Loads the pay options (levels, or month packages when monthPay) of the signed-in account into callBack. */
    public void requestPayInfo(Activity activity, boolean monthPay, boolean memberBenefit, PayInfoCallBack callBack) {
        IAccount account = YWPayRunTime.getInstance() == null ? null : YWPayRunTime.getInstance().getAccount();
        if (account == null) {
            YWPayLogger.logWarning(TAG, "requestPayInfo: no account in the pay runtime");
            if (callBack != null) {
                callBack.onError(-1, "no account");
            }
            return;
        }
        YWPayCore.getPayInfo(activity, account.getToken(), account.getUserId(), monthPay, memberBenefit, callBack);
    }
}

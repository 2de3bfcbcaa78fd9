/*
 * Turns a pay-result broadcast into calls on an IPayCallBack. After the base receiver has handled
 * the intent, the result's status picks exactly one of success, failure or cancel.
 */
package com.xx.pay;

import android.content.Context;
import android.content.Intent;

import com.xx.pay.debug.YWPayLogger;
import com.xx.pay.payinject.IPayCallBack;
import com.ixlefen.pay.core.PayResultReceiver;
import com.ixlefen.pay.core.entity.PayResultItem;

/**
 * 支付结果回调实现类,接收支付结果广播 -> 业务模块调用
 */
public class PayResultReceiverImpl extends PayResultReceiver
{
    private final IPayCallBack callback;

    public PayResultReceiverImpl(IPayCallBack callback)
    {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);

        // The result is read only after super.onReceive has run. With no callback the method
        // returns before logging anything.
        PayResultItem resultItem = getResult();
        if (callback == null) {
            return;
        }
        YWPayLogger.logInfo("PayResultReceiver", "onReceive resultItem.mStatu: " + resultItem.mStatu);
        // Status 0 is success and -2 is cancel. Statuses -1 and -3 through -6 are failure, and any
        // other status, for example 1, calls nothing.
        switch (resultItem.mStatu)
        {
            case 0:
                callback.onPaySuccess(resultItem.mStatu, resultItem.mOrderId, resultItem.mAmount, resultItem.mYWAmount, resultItem.mChannelID, resultItem.mInfo);
                break;
            case -1:
            case -3:
            case -4:
            case -5:
            case -6:
                callback.onPayFailed(resultItem.mStatu, resultItem.mOrderId, resultItem.mAmount, resultItem.mYWAmount, resultItem.mChannelID, resultItem.mInfo);
                break;
            case -2:
                callback.onPayCancel();
                break;
            default:
                break;
        }
    }
}

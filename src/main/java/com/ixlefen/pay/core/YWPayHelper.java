package com.ixlefen.pay.core;

import com.xx.reader.R;

import android.content.Context;

import com.ixlefen.pay.core.entity.PayParamItem;
import com.ixlefen.pay.core.entity.PayResultItem;
import com.ixlefen.pay.core.utils.BroadcastUtil;
import com.ixlefen.pay.core.utils.PayDataTemp;

import org.json.JSONObject;

/**
 * Takes a placed order to its pay channel. The channels' SDKs (WeChat, QQ wallet, Alipay) are
 * not in this build (stubs/), so the order is kept for its channel and ends as cancelled: nothing
 * is paid.
 */
public class YWPayHelper {

    private final Context context;
    private final PayParamItem payParam;

    public YWPayHelper(Context context, PayParamItem payParam) {
        this.context = context;
        this.payParam = payParam;
    }

    public void handleOrder(JSONObject data) {
        String orderId = data == null ? null : data.optString("orderId");
        PayDataTemp.put(payParam.getChannelId(), payParam, orderId);
        PayResultItem item = new PayResultItem();
        item.mStatu = -2;
        item.mInfo = context.getString(R.string.ywpay_pay_cancel);
        item.mOrderId = orderId;
        item.mChannelID = payParam.getChannelId();
        item.mAmount = payParam.getAmout();
        item.mYWAmount = payParam.getYWAmount();
        BroadcastUtil.sendBroadcast(item);
    }
}

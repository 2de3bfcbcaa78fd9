/*
 * Broadcast receiver that keeps only the last pay result. A PayResultItem in the EXTRA_RESULT
 * extra replaces it; a null intent or a missing or other extra replaces it with a new item whose
 * mStatu is -1. getResult never returns null.
 */
package com.ixlefen.pay.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlefen.pay.core.entity.PayResultItem;
import com.ixlefen.pay.core.utils.BroadcastUtil;

/** Receives the ACTION_YWPAY_RESULT broadcasts; getResult() is the last one received. */
public class PayResultReceiver extends BroadcastReceiver {

    private PayResultItem result = new PayResultItem();

    @Override
    public void onReceive(Context context, Intent intent) {
        Object item = intent == null ? null : intent.getSerializableExtra(BroadcastUtil.EXTRA_RESULT);
        if (item instanceof PayResultItem) {
            result = (PayResultItem) item;
        } else {
            result = new PayResultItem();
            result.mStatu = -1;
        }
    }

    public PayResultItem getResult() {
        return result;
    }
}

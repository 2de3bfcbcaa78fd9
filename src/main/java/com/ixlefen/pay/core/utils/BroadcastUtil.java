/*
 * Wraps a PayResultItem in an intent limited to the app's own package and broadcasts it through
 * the application stored in AppContext.
 */
package com.ixlefen.pay.core.utils;

import android.content.Context;
import android.content.Intent;


import com.ixlefen.pay.core.entity.PayResultItem;

/** Sends a pay result to the app's PayResultReceivers (ACTION_YWPAY_RESULT). */
public class BroadcastUtil {

    public static final String EXTRA_RESULT = "pay_result_item";
    /** Same as YWPayCore.ACTION_YWPAY_RESULT. */
    static final String ACTION_YWPAY_RESULT = "com.ixlefen.pay.action.PAY_RESULT";

    public static void sendBroadcast(PayResultItem item) {
        Context context = AppContext.getInstance();
        // Nothing is sent before AppContext holds the application, or when the item is null.
        if (context == null || item == null) {
            return;
        }
        Intent intent = new Intent(ACTION_YWPAY_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_RESULT, item);
        context.sendBroadcast(intent);
    }

    /**
     * Builds an item with only the status and the message. Every other field keeps its default of
     * 0 or null.
     */
    public static void sendBroadcast(int status, String info) {
        PayResultItem item = new PayResultItem();
        item.mStatu = status;
        item.mInfo = info;
        sendBroadcast(item);
    }
}

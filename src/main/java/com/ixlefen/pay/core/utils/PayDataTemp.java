/*
 * Keeps, for each channel id, the parameters and order id of the last order placed, in one static
 * map. This lets the channel's later answer look them up through getInstance.
 */
package com.ixlefen.pay.core.utils;

import android.util.SparseArray;

import com.ixlefen.pay.core.entity.PayParamItem;

/** The order in progress of a pay channel, kept until the channel's page answers. */
public class PayDataTemp {

    private static final SparseArray<PayDataTemp> temps = new SparseArray<>();

    private PayParamItem payParam;
    private String orderId;

    /**
     * Returns null when nothing has been put for that channel.
     */
    public static synchronized PayDataTemp getInstance(int channelId) {
        return temps.get(channelId);
    }

    /**
     * A second put for the same channel replaces the earlier entry, and this class has no call
     * that removes entries.
     */
    public static synchronized void put(int channelId, PayParamItem payParam, String orderId) {
        PayDataTemp temp = new PayDataTemp();
        temp.payParam = payParam;
        temp.orderId = orderId;
        temps.put(channelId, temp);
    }

    public PayParamItem getPayParam() {
        return payParam;
    }

    public String getOrderId() {
        return orderId;
    }
}

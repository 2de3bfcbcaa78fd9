/*
 * Mutable holder for a picked tile's money, coin count and channel id. Each field stays 0 until
 * its setter is called, and no setter checks its value.
 */
package com.xx.pay.model;

/** The amount tile the user picked: money, coins and pay channel. */
public class LevelAmountInfo {

    private float amount;
    private long ywAmount;
    private int channelId;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public long getYwAmount() {
        return ywAmount;
    }

    public void setYwAmount(long ywAmount) {
        this.ywAmount = ywAmount;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}

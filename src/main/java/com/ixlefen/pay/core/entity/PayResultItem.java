package com.ixlefen.pay.core.entity;

import java.io.Serializable;

/**
 * The outcome of a payment step, as broadcast to the app: mStatu 0 paid, 2 order placed, -1
 * failed, -2 cancelled, -3..-6 errors.
 */
public class PayResultItem implements Serializable {
    public int mStatu;
    public String mInfo;
    public String mOrderId;
    public int mChannelID;
    public float mAmount;
    public long mYWAmount;
    public String productId;
    public int channelId;
    public long contractCode;
    public int contractStatus;
    public long expiredTime;
}

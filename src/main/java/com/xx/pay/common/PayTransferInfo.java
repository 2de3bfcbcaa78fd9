/*
 * Holds the parameters of one payment request and converts them to and from a Bundle under fixed
 * keys. The channel defaults to PayConfig's current channel. The two-argument constructor derives
 * a decimal amount from an integer count of hundredths.
 */
package com.xx.pay.common;

import android.os.Bundle;

import java.math.BigDecimal;

public class PayTransferInfo {
    public String paySource = "";
    /**
     * Field initializers run before either constructor body. The two-argument constructor
     * therefore keeps PayConfig's channel at creation time, chargeType -1 and an empty productId.
     */
    public int channelId = PayConfig.getChannelId();
    public float amount = -1f;
    public long ywAmount = -1;
    public int chargeType = -1;
    public String productId = "";

    public PayTransferInfo(String paySource, int channelId, float amount, long ywAmount, int chargeType, String productId) {
        this.paySource = paySource;
        this.channelId = channelId;
        this.amount = amount;
        this.ywAmount = ywAmount;
        this.chargeType = chargeType;
        this.productId = productId;
    }

    public PayTransferInfo(String paySource, long ywAmount) {
        this.paySource = paySource;
        BigDecimal bigDecimal = new BigDecimal(ywAmount);
        // Moves the decimal point two places. For example, ywAmount 1234 gives amount 12.34. The
        // float conversion can round values that a float cannot hold exactly.
        this.amount = bigDecimal.movePointLeft(2).floatValue();
        this.ywAmount = ywAmount;
    }

    /**
     * Missing keys default differently from the fields: amount, ywAmount and chargeType become 0
     * rather than -1, and channel_id falls back to PayConfig's channel when read.
     */
    public static PayTransferInfo fromBundle(Bundle bundle) {
        String paySource = bundle.getString("pay_source", "");
        int channelId = bundle.getInt("channel_id", PayConfig.getChannelId());
        float amount = bundle.getFloat("amount", 0f);
        long ywAmount = bundle.getLong("yw_amount", 0);
        int chargeType = bundle.getInt("charge_type", 0);
        String productId = bundle.getString("product_id", "");
        return new PayTransferInfo(paySource, channelId, amount, ywAmount, chargeType, productId);
    }

    /**
     * All six fields are written under the keys that fromBundle reads, so a round trip keeps every
     * value.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("channel_id", channelId);
        bundle.putFloat("amount", amount);
        bundle.putLong("yw_amount", ywAmount);
        bundle.putString("pay_source", paySource);
        bundle.putInt("charge_type", chargeType);
        bundle.putString("product_id", productId);
        return bundle;
    }

}

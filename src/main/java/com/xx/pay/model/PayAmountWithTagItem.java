package com.xx.pay.model;

import org.json.JSONObject;

/**
 * One amount a channel offers: the money ("amount", yuan as text), the coins it buys, and its gift
 * (siftType 3 first charge; giftType 1 coins, 2 vouchers; validStr how long the gift lasts).
 */
public class PayAmountWithTagItem {

    private final String amount;
    private final long ywAmount;
    private final int siftType;
    private final String validStr;
    private final int giftType;
    private final int giftCoin;

    public PayAmountWithTagItem(JSONObject json) {
        amount = json.optString("amount");
        ywAmount = json.optLong("ywAmount");
        siftType = json.optInt("siftType");
        validStr = json.optString("validStr");
        giftType = json.optInt("giftType");
        giftCoin = json.optInt("giftCoin");
    }

    public String getAmount() {
        return amount;
    }

    public long getYWAmount() {
        return ywAmount;
    }

    public int getSiftType() {
        return siftType;
    }

    public String getValidStr() {
        return validStr;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getGiftCoin() {
        return giftCoin;
    }
}

package com.qq.reader.module.bookstore.charge;

import org.json.JSONObject;

/**
 * One recharge option of the user's balance: the amount to charge, the share given on top
 * (chargePercent, negative when none), and its gift and tip texts.
 */
public class ChargeItem {
    private int chargeNum;
    private double chargePercent = -1;
    private String giftText = "";
    private String tips = "";

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        chargeNum = json.optInt("chargeNum");
        chargePercent = json.optDouble("chargePercent", -1);
        giftText = json.optString("giftText", "");
        tips = json.optString("tips", "");
    }

    public int getChargeNum() {
        return chargeNum;
    }

    public double getChargePercent() {
        return chargePercent;
    }

    public String getGiftText() {
        return giftText;
    }

    public String getTips() {
        return tips;
    }
}

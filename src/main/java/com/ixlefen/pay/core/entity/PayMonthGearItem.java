package com.ixlefen.pay.core.entity;

import org.json.JSONObject;

import java.io.Serializable;

/** One monthly membership option (gear) of the pay info: its id, days and price. */
public class PayMonthGearItem implements Serializable {
    public String gearId;
    public String title;
    public int days;
    public float amount;

    public PayMonthGearItem(JSONObject json) {
        gearId = json.optString("gearId");
        title = json.optString("title");
        days = json.optInt("days");
        amount = (float) json.optDouble("amount", 0);
    }
}

/*
 * Wraps the server's pay info JSON. Each object in its "monthGearConfList" array becomes a
 * PayMonthGearItem once, at construction, while the balance is read from the JSON again on every
 * call.
 */
package com.ixlefen.pay.core.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The pay info the server gives: the account's balance and the monthly options ("monthGearConfList"). */
public class PayInfoRespItem {

    private final JSONObject data;
    private final ArrayList<PayMonthGearItem> monthGearConfList = new ArrayList<>();

    public PayInfoRespItem(JSONObject data) {
        // A null argument becomes an empty object, so getData never returns null, getBalance gives
        // 0 and the gear list stays empty.
        this.data = data != null ? data : new JSONObject();
        JSONArray gears = this.data.optJSONArray("monthGearConfList");
        // A missing array gives an empty list, and any entry that is not an object is skipped.
        for (int i = 0; gears != null && i < gears.length(); i++) {
            JSONObject gear = gears.optJSONObject(i);
            if (gear != null) {
                monthGearConfList.add(new PayMonthGearItem(gear));
            }
        }
    }

    public JSONObject getData() {
        return data;
    }

    public long getBalance() {
        return data.optLong("balance");
    }

    public ArrayList<PayMonthGearItem> getMonthGearConfList() {
        return monthGearConfList;
    }
}

/*
 * Holds a balance, a count, a price and a tips string parsed from one JSON object. parseData is
 * their only writer, and missing keys give 0 or an empty string.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.Item;

import org.json.JSONObject;

public class FansValueInfo extends Item {

    private int balance;
    private long num;
    private int price;
    private String tips;

    public int getBalance() {
        return balance;
    }

    public long getNum() {
        return num;
    }

    public int getPrice() {
        return price;
    }

    public String getTips() {
        return tips;
    }

    @Override
    public void parseData(JSONObject json) {
        balance = json.optInt("balance");
        num = json.optLong("num");
        price = json.optInt("price");
        tips = json.optString("tips");
    }
}

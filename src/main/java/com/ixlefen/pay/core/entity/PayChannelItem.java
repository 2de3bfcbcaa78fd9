package com.ixlefen.pay.core.entity;

import org.json.JSONObject;

/** A pay channel (WeChat, QQ wallet, ...) the pay info offers, by id. */
public class PayChannelItem {

    protected int id;
    protected String name;

    public PayChannelItem(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }
}

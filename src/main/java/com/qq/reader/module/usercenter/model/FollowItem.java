/*
 * One followed user from a follow list answer; parseData copies the JSON object into public fields
 * that the list reads directly.
 */
package com.qq.reader.module.usercenter.model;

import com.qq.reader.module.bookstore.qnative.item.Item;

import org.json.JSONObject;

public class FollowItem extends Item {

    public String sign;
    public String icon;
    public String name;
    public int label;
    public int authorFlag;
    public int status;
    public long id;

    @Override
    public void parseData(JSONObject json) {
        this.sign = json.optString("sign");
        this.icon = json.optString("icon");
        this.name = json.optString("name");
        // The author flag stays the raw number from "isAuthor", not a boolean, so callers compare
        // it themselves.
        this.authorFlag = json.optInt("isAuthor");
        this.id = json.optLong("id");
        this.label = json.optInt("label");
        this.status = json.optInt("status");
    }

}

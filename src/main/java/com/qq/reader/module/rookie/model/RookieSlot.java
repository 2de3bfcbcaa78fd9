package com.qq.reader.module.rookie.model;

import org.json.JSONObject;

/**
 * The text a new-user activity puts in a screen slot (id and position): a title, shown to users
 * without ads, and a subtitle, shown to the others.
 */
public class RookieSlot {

    public int id;
    public String position = "";
    public final Content content = new Content();

    public static class Content {
        public String title = "";
        public String subtitle = "";
    }

    public static RookieSlot parse(JSONObject json) {
        RookieSlot slot = new RookieSlot();
        slot.id = json.optInt("id");
        slot.position = json.optString("position");
        JSONObject content = json.optJSONObject("content");
        if (content == null) {
            content = json;
        }
        slot.content.title = content.optString("title");
        slot.content.subtitle = content.optString("subtitle");
        return slot;
    }
}

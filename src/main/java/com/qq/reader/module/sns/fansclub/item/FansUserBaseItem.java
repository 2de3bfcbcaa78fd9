/*
 * Holds one fan's profile, filled only by parseData from a JSON object; no getters are defined
 * here, and missing keys leave numbers at 0 and strings empty.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.Item;

import org.json.JSONObject;

public class FansUserBaseItem extends Item {

    private String fansLevelName;
    private String icon;//头像
    private String nickname;//昵称
    private long userId;//用户id
    private int fansLevel;//用户等级
    private long centerAuthorId;//作者id
    private int isManito;

    @Override
    public void parseData(JSONObject json) {
            userId = json.optLong("uid");
            isManito = json.optInt("isManito");
            // Keys are case-sensitive and mix styles ("fanslevel" in lowercase, "centerAuthorId"
            // in camelCase), so each must match the server's spelling exactly.
            fansLevelName = json.optString("fanslevelname");
            fansLevel = json.optInt("fanslevel");
            nickname = json.optString("nickname");
            icon = json.optString("icon");
            centerAuthorId = json.optLong("centerAuthorId");
    }
}

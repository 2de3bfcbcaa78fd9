package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * The user under a comment, reply or post: name, ids, icon and the levels and marks shown beside
 * the name, read from the "user" object of the server's JSON.
 */
public class UserNode {
    public String username = "";
    public String uid = "";
    public String authorId = "";
    public String usericon = "";
    // 1 作者本人
    public int isauthor;
    // 大神作者
    public int isManito;
    public int istopuser;
    public int black;
    public int adminLevel;
    public int userlevel;
    public int fanslevel = -1;
    public String fanslevelname = "";
    public int activitylevel;
    public int monthVipLevel;
    public String kols = "";
    public int showAuthorTag = -10010;
    public boolean isColorfulNickname;
    public String fansGiftId = "";
    public String fansGiftName = "";
    public String fansGiftImgUrl = "";

    public UserNode() {
    }

    public UserNode(JSONObject json) {
        parseData(json);
    }

    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }
        username = json.optString("nickname", json.optString("username"));
        uid = json.optString("uid");
        authorId = json.optString("authorId");
        usericon = json.optString("icon", json.optString("usericon"));
        isauthor = json.optInt("isauthor");
        isManito = json.optInt("isManito");
        istopuser = json.optInt("istopuser");
        black = json.optInt("black");
        adminLevel = json.optInt("adminLevel");
        userlevel = json.optInt("userlevel");
        fanslevel = json.optInt("fanslevel", -1);
        fanslevelname = json.optString("fanslevelname");
        activitylevel = json.optInt("activitylevel");
        monthVipLevel = json.optInt("monthVipLevel");
        kols = json.optString("kols");
        showAuthorTag = json.optInt("showAuthorTag", -10010);
        isColorfulNickname = json.optInt("isColorfulNickname") == 1;
        JSONObject gift = json.optJSONObject("fansGift");
        if (gift != null) {
            fansGiftId = gift.optString("id");
            fansGiftName = gift.optString("name");
            fansGiftImgUrl = gift.optString("imgUrl");
        }
    }
}

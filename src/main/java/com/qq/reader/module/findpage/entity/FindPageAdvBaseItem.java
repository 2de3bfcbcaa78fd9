/*
 * Parses an advertisement-style find-page item from JSON. Ad fields come from an "adinfo" object
 * and author fields from a "user" object, and getters expose them. The live and page-ad subclasses
 * run this parse first and then add their own fields.
 */
package com.qq.reader.module.findpage.entity;

import com.qq.reader.module.bookstore.qnative.item.Item;

import org.json.JSONObject;

public class FindPageAdvBaseItem extends Item {
    private String imageUrl;
    private String title;
    private String intro;
    private String url;
    private String userIcon;
    private String authorId;
    private String nickname;
    private String adId;
    private String origin;
    private long closeTime;
    private int manitoFlag;

    public String getAdId() {
        return adId;
    }

    public String getOrigin() {
        return origin;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public String getIntro() {
        return intro;
    }

    public int getManitoFlag() {
        return manitoFlag;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthorId() {
        return authorId;
    }

    /**
     * Null input, or a missing sub-object, leaves the matching fields unchanged. Missing string
     * keys read as empty strings through optString.
     */
    @Override
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONObject adinfo = json.optJSONObject("adinfo");
        if (adinfo != null) {
            title = adinfo.optString("title");
            intro = adinfo.optString("intro");
            imageUrl = adinfo.optString("imageUrl");
            url = adinfo.optString("url");
            // The raw value is multiplied by 1000, so 1700 becomes 1700000; a missing key gives 0.
            closeTime = adinfo.optLong("closeTime", 0) * 1000;
            origin = adinfo.optString("origin");
            adId = adinfo.optString("id");
        }

        JSONObject userInfo = json.optJSONObject("user");
        if (userInfo != null) {
            userIcon = userInfo.optString("icon");
            nickname = userInfo.optString("nickname");
            manitoFlag = userInfo.optInt("isManito");
            // A flag of exactly 1 selects centerAuthorId as the author id. Any other value,
            // including a missing key read as 0, selects uid.
            if (manitoFlag == 1) {
                authorId = userInfo.optString("centerAuthorId");
            } else {
                authorId = userInfo.optString("uid");
            }
            int isAuthor = userInfo.optInt("isauthor");
        }
    }
}

/*
 * Holds one entry of a search result's bottom word list, parsed from a JSON object and kept
 * Serializable.
 */
package com.qq.reader.module.bookstore.search;

import java.io.Serializable;

import org.json.JSONObject;

public class SearchBottomWords implements Serializable {
    private String desc;
    private String origin;
    private String qurl;
    private String statParams;
    private String title;
    private int type;

    public String getDesc() {
        return desc;
    }

    public String getOrigin() {
        return origin;
    }

    public String getQurl() {
        return qurl;
    }

    public String getStatParams() {
        return statParams;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Builds and returns a new object rather than filling this one. A missing type becomes 0
     * through optInt. stat_params is kept as JSON text only when it is an object; otherwise
     * statParams stays null.
     */
    public SearchBottomWords parseJson(JSONObject data) {
        SearchBottomWords obj = new SearchBottomWords();
        obj.setOrigin(data.optString("origin"));
        obj.setQurl(data.optString("qurl"));
        obj.setTitle(data.optString("title"));
        obj.setDesc(data.optString("desc"));
        obj.setType(data.optInt("type"));
        JSONObject params = data.optJSONObject("stat_params");
        if (params != null) {
            obj.setStatParams(params.toString());
        }
        return obj;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }

    public void setStatParams(String statParams) {
        this.statParams = statParams;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}

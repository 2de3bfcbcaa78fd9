package com.qq.reader.module.usercenter.model;

/**
 * Exposes only getters for its title and subtitle.
 */
public class PrivilegeItem {
    private String subtitle;
    private String title;

    /** Reads one privilege of the answer: its name ("title") and its icon address ("icon"). */
    public void parseJson(org.json.JSONObject json) {
        if (json != null) {
            title = json.optString("title");
            subtitle = json.optString("icon");
        }
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }


}

package com.qq.reader.module.rookie.data;

import org.json.JSONObject;

/**
 * A new-user activity the server configures for a screen position (id and position, e.g. 47 at
 * "p9" for the reading page's guide): how often it may show and until when.
 */
public class RookieInfo {

    public int id;
    public String position = "";
    public final Config config = new Config();

    public static class Config {
        /** The most times the guide is shown. */
        public int showLimit;
        /** The end of the activity, in seconds since the epoch. */
        public long deadline;
    }

    public static RookieInfo parse(JSONObject json) {
        RookieInfo info = new RookieInfo();
        info.id = json.optInt("id");
        info.position = json.optString("position");
        JSONObject config = json.optJSONObject("config");
        if (config == null) {
            config = json;
        }
        info.config.showLimit = config.optInt("showLimit", 1);
        info.config.deadline = config.optLong("deadline", 0L);
        return info;
    }
}

package com.qq.reader.module.game.data;

import org.json.JSONObject;

/**
 * One banner of the game page's top banner list, as the server's "advs" array gives it; kept as
 * that JSON so the list can be stored and read back as it came.
 */
public class GameTopBannerData {
    private final JSONObject json;

    public GameTopBannerData(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObject toJson() {
        return json;
    }
}

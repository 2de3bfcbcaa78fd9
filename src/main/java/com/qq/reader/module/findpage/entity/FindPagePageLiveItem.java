/*
 * Advertisement item that also reads a live room's state, after running the base parse.
 */
package com.qq.reader.module.findpage.entity;

import org.json.JSONObject;

public class FindPagePageLiveItem extends FindPageAdvBaseItem{

    private int state;
    public int getState() {
        return state;
    }

    /**
     * State comes from "state" inside "liveroom"; a missing key gives 0, and a missing object
     * keeps the current value.
     */
    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        if (json == null) {
            return;
        }
        JSONObject liveInfo = json.optJSONObject("liveroom");
        if (liveInfo != null) {
            state = liveInfo.optInt("state", 0);
        }
    }
}

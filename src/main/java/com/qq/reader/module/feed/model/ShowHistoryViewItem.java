/*
 * Reads a display flag and statistics parameters from a JSON object, ignoring a null object.
 */
package com.qq.reader.module.feed.model;

import org.json.JSONObject;

public class ShowHistoryViewItem {
    int showFlag = 0;
    String statParams;

    public String getStatParams() {
        return this.statParams;
    }

    /**
     * Only an exact parsed value of 1 counts as shown, and optInt gives 0 for a missing key, so
     * absent data means hidden.
     */
    public boolean isShow() {
        return this.showFlag == 1;
    }

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.showFlag = jsonObject.optInt("isShow");
        this.statParams = jsonObject.optString("stat_params", "");
    }
}

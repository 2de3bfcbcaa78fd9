package com.xx.pay.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The charge page's pay info: the channels ("data"."channels") and their amounts. */
public class PayResultInfo {

    private final ArrayList<PayChannelItemWithTag> channels = new ArrayList<>();

    public PayResultInfo(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        JSONArray array = data == null ? null : data.optJSONArray("channels");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                channels.add(new PayChannelItemWithTag(item));
            }
        }
    }

    public ArrayList<PayChannelItemWithTag> getChannels() {
        return channels;
    }
}

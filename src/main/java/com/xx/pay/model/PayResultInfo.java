package com.xx.pay.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The charge page's pay info: the channels ("channels" of the activity config's data, as YWPayCore hands it on) and their amounts. */
public class PayResultInfo {

    private final ArrayList<PayChannelItemWithTag> channels = new ArrayList<>();

    public PayResultInfo(JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray("channels");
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

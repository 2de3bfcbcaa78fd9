/*
 * Reads the helpInfo part of a response into two numbered message lists, system messages under key
 * 0 and common ones under key 1. It passes them, with the period, the black value and a key made
 * from the timestamp, to helperInfo.configure, which merges them. A response without helpInfo
 * changes nothing.
 */
package com.qq.reader.cservice.adv;

import android.util.SparseArray;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读器底部帮助消息的适配器
 */
public class ReaderFootHelperAdapter {

    private ReaderFootHelperInfo helperInfo = new ReaderFootHelperInfo();

    private String key;

    private int black;

    /**
     * Node i comes from array element i. A missing adId becomes "0", so {"message":"hi"} gives the
     * node ("0", "hi").
     */
    private SparseArray<ReaderFootHelperInfo.Node> parseNodes(JSONArray jsonArray)
            throws JSONException {
        SparseArray<ReaderFootHelperInfo.Node> array = new SparseArray<ReaderFootHelperInfo.Node>();
        if (jsonArray == null) {
            return array;
        }
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject theJsonObject = (JSONObject) jsonArray.get(i);
            String message = theJsonObject.optString("message");
            String adId = String.valueOf(theJsonObject.optLong("adId", 0));
            array.put(i, new ReaderFootHelperInfo.Node(adId, message));
        }
        return array;
    }

    public void parseHelpInfo(String responseString, long timestamp)
            throws JSONException {
        HashMap<Integer, SparseArray<ReaderFootHelperInfo.Node>> hashMap = new HashMap<>();
        SparseArray<ReaderFootHelperInfo.Node> system = new SparseArray<>();
        SparseArray<ReaderFootHelperInfo.Node> newcomer = new SparseArray<>();
        JSONObject jsonObject = new JSONObject(responseString);
        jsonObject = jsonObject.optJSONObject("helpInfo");
        if (jsonObject == null) {
            return;
        }
        // getJSONArray throws JSONException when the key is missing, so both arrays must be
        // present; the exception reaches the caller.
        JSONArray systemArray = jsonObject.getJSONArray("messageInfo");
        JSONArray newcomerArray = jsonObject.getJSONArray("commonInfo");

        if (systemArray != null) {
            system = parseNodes(systemArray);
            hashMap.put(0, system);
        }
        if (newcomerArray != null) {
            newcomer = parseNodes(newcomerArray);
            hashMap.put(1, newcomer);
        }

        int period = jsonObject.optInt("period", 10); // 默认10
        int black = jsonObject.optInt("black", 0); // 默认0

        this.key = String.valueOf(timestamp);

        this.helperInfo.configure(hashMap, period, black, key,
                EmptyReaderHelperMessageObserver.instance);
        // Copies back the value helperInfo holds after configure.
        this.black = helperInfo.getBlack();

    }

    public interface HelperMessageChangeListener {

    }
}

/*
 * Turns an ad-check response into an AdvInfo for the listener, and hands the same response to
 * footHelperAdapter so the footer help messages are refreshed too. Each AdvInfo combines the
 * response's image, value and id with this helper's own book id and timestamp.
 */
package com.qq.reader.cservice.adv;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAdvHelper {

    public interface CheckAdvListener {

        void onAdvInfoReceived(AdvInfo advInfo);
    }

    private ReaderFootHelperAdapter footHelperAdapter;
    private CheckAdvListener listener;
    private String bookId;
    private long timestamp;

    public class AdvInfo {

        public String imageUrl;
        public String value;
        public long timestamp;
        public String bookId;
        public String id;
    }

    final void handleAdvResponse(String responseString) {
        // Without a listener nothing is parsed, not even the help info.
        if (listener == null) {
            return;
        }

        try {

            JSONObject mJsonObject = new JSONObject(responseString);

            // This runs before the code check, so help info is updated even when the code is
            // non-zero; a JSONException here skips the ad.
            footHelperAdapter.parseHelpInfo(responseString, timestamp);

            int code = mJsonObject.optInt("code");
            if (code != 0) {
                return;
            }

            JSONObject jsonObject = mJsonObject
                    .optJSONObject("adInfo");
            if (jsonObject == null) {
                return;
            }

            String imageUrl = jsonObject.optString("imageUrl");
            String value = jsonObject.optString("value");
            String id = jsonObject.optString("id");

            // optString returns an empty string for missing keys, so an ad lacking any of the
            // three is dropped without notice.
            if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(value) && !TextUtils
                    .isEmpty(id)) {
                AdvInfo advInfo = new AdvInfo();
                advInfo.imageUrl = imageUrl;
                advInfo.value = value;
                advInfo.id = id;
                advInfo.timestamp = timestamp;
                advInfo.bookId = bookId;

                listener.onAdvInfoReceived(advInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

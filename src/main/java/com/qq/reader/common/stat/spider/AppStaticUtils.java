/*
 * Builds small JSON object strings for stat extras, such as a book id, a key pair, or post
 * details. Each method fills a fresh JSONObject and returns its toString. A JSONException, which
 * org.json throws for a null key, is logged, and the keys put before it are still returned.
 */
package com.qq.reader.common.stat.spider;

import com.qq.reader.component.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStaticUtils {


    public static String buildBidJson(String bid) {
        JSONObject obj = new JSONObject();
        try {
            // A null bid removes the key rather than storing null, so buildBidJson(null) returns
            // {}.
            obj.put("bid", bid);
        } catch (JSONException e) {
            Logger.w("AppStaticUtils", "buildX5Json failed.");
        }
        return obj.toString();
    }

    public static String buildKeyValueJson(String key, String value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            Logger.w("AppStaticUtils", "buildX5Json failed.");
        }
        return obj.toString();
    }

    public static String buildBidKeyValueJson(String bid, String key, String value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bid", bid);
            obj.put(key, value);
        } catch (JSONException e) {
            Logger.w("AppStaticUtils", "buildX5Json failed.");
        }
        return obj.toString();
    }

    public static String buildPostJson(String bid, String postId, String postType, boolean isEssence) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bid", bid);
            obj.put("post_id", postId);
            obj.put("post_type", postType);
            // The flag is stored as a number, e.g. true gives "is_essence":1.
            obj.put("is_essence", (isEssence ? 1 : 0));
        } catch (JSONException e) {
            Logger.w("AppStaticUtils", "buildX5Json failed.");
        }
        return obj.toString();
    }

}

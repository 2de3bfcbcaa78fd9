/*
 * Adapts a feed entry into a BookItem. The base parsing runs first. Then the numeric item id is
 * taken from "item_id", and title, author and corner mark are taken from "ext_info". The
 * overridden getters return these values instead of the base ones, and the cover URL is derived
 * from the item id.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.utils.UniteCover;

import org.json.JSONObject;

public class FeedAlikeItem extends BookItem {

    private String cornermark;
    private long itemId;
    private String author;
    private String title;


    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getCornerType() {

        // Maps the corner mark text to a type code: "finish" gives 13, "free" 10, "vip" 14 and
        // "discount" 11. Any other text, including null, gives 0.
        int type = 0;

        if(TextUtils.equals(cornermark, "finish")) {

            type = 13;

        }else if(TextUtils.equals(cornermark, "free")) {

            type = 10;

        }else if(TextUtils.equals(cornermark, "vip")) {

            type = 14;

        }else if(TextUtils.equals(cornermark, "discount")) {

            type = 11;

        }

        return type;

    }

    @Override
    public String getCoverUrl() {
        return UniteCover.getCoverUrl(itemId);
    }

    @Override
    public void parseData(JSONObject jsonObject) {

        // The base parse runs before the null check, so it also receives a null object.
        super.parseData(jsonObject);
        if(jsonObject == null) {

            return;

        }

        // optString gives "" for a missing key, which parseItemId turns into -1; "123" becomes
        // 123.
        itemId = parseItemId(jsonObject.optString("item_id"));

        JSONObject extInfo = jsonObject.optJSONObject("ext_info");

        // With no "ext_info", or an empty one, title, author and cornermark stay unchanged, so the
        // getters can return null.
        if(extInfo != null && extInfo.length() > 0) {

            title = extInfo.optString("title");
            author = extInfo.optString("author");
            cornermark = extInfo.optString("cornermark");

        }

    }

    /** The "origin" of the entry's stat params (the column it came from); "" without one. */
    public String getOrigin() {
        org.json.JSONObject stat = getStatParams();
        return stat == null ? "" : stat.optString("origin");
    }

    /**
     * Returns -1 for any text Long.parseLong rejects, e.g. "" or "abc", and logs the exception
     * message.
     */
    private static long parseItemId(String itemId){

        try {
            return Long.parseLong(itemId);
        }catch (Exception e){
            QRLogger.info(e.getMessage());
            return -1;
        }

    }

}

/*
 * Holds one option read from a JSON object, for both a balance recharge option and an open-VIP
 * option, so one instance carries the fields of both kinds and only those the server sent mean
 * anything. parseJson fills every field in one pass, and the getters just return them. A key
 * missing from the JSON leaves a neutral default: 0, false, an empty string, an empty tag list, or
 * -1 for chargePercent.
 */
package com.qq.reader.module.bookstore.charge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One recharge option of the user's balance: the amount to charge, the share given on top
 * (chargePercent, negative when none), and its gift and tip texts.
 */
public class ChargeItem {
    private int chargeNum;
    /**
     * Starts at -1, the same value parseJson falls back to, so an item never parsed and one whose
     * JSON lacks chargePercent look alike.
     */
    private double chargePercent = -1;
    private String giftText = "";
    private String tips = "";

    /** The fields of an open-VIP option (the "config" items of the open-VIP config). */
    private int month;
    private boolean autoRenew;
    private int payType;
    private String productId = "";
    private String productName = "";
    private String priceText = "";
    private String payUrl = "";
    private String moneyText = "";
    private String buttonText = "";
    private String tagText = "";
    private String title = "";
    private String intro = "";
    private boolean strikeThrough;
    private List<Tag> tags = new ArrayList<>();

    /** A tag shown on an open-VIP option (type 2: the black-and-gold style). */
    public static class Tag {
        private int type;
        private String text = "";

        public int getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Overwrites every field from json. A second call keeps nothing from the first, so a key the
     * second object lacks goes back to its default. A null json returns at once and leaves the
     * earlier values in place.
     */
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        chargeNum = json.optInt("chargeNum");
        chargePercent = json.optDouble("chargePercent", -1);
        giftText = json.optString("giftText", "");
        tips = json.optString("tips", "");
        month = json.optInt("month");
        autoRenew = json.optBoolean("autoRenew");
        payType = json.optInt("payType");
        productId = json.optString("productId", "");
        productName = json.optString("productName", "");
        priceText = json.optString("priceText", "");
        payUrl = json.optString("payUrl", "");
        moneyText = json.optString("moneyText", "");
        buttonText = json.optString("buttonText", "");
        tagText = json.optString("tagText", "");
        title = json.optString("title", "");
        intro = json.optString("intro", "");
        strikeThrough = json.optBoolean("strikeThrough");
        // A new list rather than clear(), so a list that getTags handed out earlier is not
        // emptied, and tags never pile up across calls.
        tags = new ArrayList<>();
        JSONArray tagArray = json.optJSONArray("tags");
        if (tagArray != null) {
            // Entries that are not JSON objects are skipped: for tags [{"type":2,"text":"a"},5]
            // the list ends up with one Tag of type 2 and text "a".
            for (int i = 0; i < tagArray.length(); i++) {
                JSONObject t = tagArray.optJSONObject(i);
                if (t != null) {
                    Tag tag = new Tag();
                    tag.type = t.optInt("type");
                    tag.text = t.optString("text", "");
                    tags.add(tag);
                }
            }
        }
    }

    public int getChargeNum() {
        return chargeNum;
    }

    public double getChargePercent() {
        return chargePercent;
    }

    public String getGiftText() {
        return giftText;
    }

    public String getTips() {
        return tips;
    }

    public int getMonth() {
        return month;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public int getPayType() {
        return payType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getMoneyText() {
        return moneyText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getTagText() {
        return tagText;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show in this item.
     */
    public List<Tag> getTags() {
        return tags;
    }
}

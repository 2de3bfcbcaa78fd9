package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.common.utils.StringFormatUtil;

import org.json.JSONObject;

/**
 * One entry of a card's list (a book, a comment, a tag, ...), read from the card's JSON.
 */
public abstract class Item {
    // 推荐算法标识
    protected String mAlg = "";
    // stat_params 原串
    public String mStatParamString = "";

    public abstract void parseData(JSONObject json);

    /** Called once parseData has read the item, for what the item derives from its data. */
    public void onParseDataFinish() {
    }

    /** The rank info of the page the item is listed on; items of ranked lists keep it. */
    public void setPageInfo(com.qq.reader.module.bookstore.qnative.page.PageRankInfo pageInfo) {
    }

    /** A count as the cards show it (万 / 亿 past ten thousand); null counts as 0. */
    public static String countTransform(Long count) {
        return StringFormatUtil.getTotalCount(count == null ? 0L : count);
    }

    public String getAlg() {
        return mAlg;
    }

    /** Keeps the entry's "stat_params" as the item's stat string and hands it on in the jump bundle. */
    protected void setStatisic(JSONObject json, android.os.Bundle bundle) {
        if (json == null) {
            return;
        }
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            mStatParamString = stat.toString();
            if (bundle != null) {
                bundle.putString("stat_params", mStatParamString);
            }
        }
    }

    public String getStatParamString() {
        return mStatParamString;
    }

    public void setStatParamString(String statParamString) {
        mStatParamString = statParamString;
    }
}

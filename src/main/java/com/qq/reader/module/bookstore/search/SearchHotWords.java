/*
 * Holds one hot search word entry and fills it from a server JSON object. parseJson copies the
 * query URL, title, type and book details into inherited and own fields, resolves an origin,
 * attaches stat data when present, then returns the same instance so parsing can be chained.
 */
package com.qq.reader.module.bookstore.search;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.search.bean.SearchStatData;

import org.json.JSONObject;

/**
 * 搜索页热词bean
 */
public class SearchHotWords extends AbsSearchWords {
    private String bid;
    private int form;
    private String category;
    private String author;
    private long totalwords;
    private int finished;
    /**
     * Defaults to false and changes only through setHot, since parseJson never reads it.
     */
    private boolean isHot = false;
    private String origin;
    private int adv;

    public int getAdv() {
        return adv;
    }

    public String getAuthor() {
        return author;
    }

    public String getBid() {
        return bid;
    }

    public String getCategory() {
        return category;
    }

    public int getFinished() {
        return finished;
    }

    public int getForm() {
        return form;
    }

    public String getOrigin() {
        return origin;
    }

    public long getTotalwords() {
        return totalwords;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    @Override
    public SearchHotWords parseJson(JSONObject json) {
        setQurl(json.optString("qurl"));
        setKeyWord(json.optString("title"));
        // Type arrives as a string, and optString gives an empty string for a missing key, which
        // Integer.valueOf rejects; the catch then sets type 0, so "3" gives 3 but "" gives 0.
        try {
            mType = Integer.valueOf(json.optString("type"));
        } catch (Exception e) {
            mType = 0;
        }
        bid = json.optString("bid");
        finished = json.optInt("finished");
        category = json.optString("category");
        author = json.optString("author");
        totalwords = json.optLong("totalwords");
        form = json.optInt("form");
        // Read from the key "ad", and an absent key yields 0.
        adv = json.optInt("ad", 0);
        String origin = json.optString("origin");
        JSONObject obj = json.optJSONObject("remotelog_7_0_2");
        if (obj != null) {
            SearchStatData statData = new SearchStatData(obj);
            // Fall back to the stat data's origin when none is given directly
            if (TextUtils.isEmpty(origin)) {
                origin = statData.getCl();
            }
            setSearchStatData(statData);
        }
        // Always called, so any earlier origin is replaced by the one resolved here, even when
        // that is empty.
        setOrigin(origin);
        JSONObject statParam = json.optJSONObject("stat_params");
        if (statParam != null) {
            // Kept as serialized JSON text rather than as the object.
            setStatParams(statParam.toString());
        }
        return this;
    }
}

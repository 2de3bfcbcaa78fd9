package com.qq.reader.module.bookstore.search;

import org.json.JSONObject;

/**
 * One past search: keywords and type from the base class, plus time, target tab and id.
 */
public class SearchHistory extends AbsSearchWords {
    private long mKeyTime;
    private int targetTab = 0;
    private String mId = null;

    /**
     * Creates a new instance of search history
     */
    public SearchHistory(String words, int type) {
        // With this constructor the time stays 0 and the id stays unset.
        super(words, type);

    }

    /**
     * Creates a new instance of search history
     *
     * @param time   历史时间
     * @param words  历史关键字
     * @param type   搜索类型
     */
    public SearchHistory(long time, String words, int type) {
        super(words, type);

        mKeyTime = time;
        targetTab = 0;
    }

    /**
     * Never returns null; an unset id reads as an empty string.
     */
    public String getId() {
        return mId == null ? "" : mId;
    }

    public int getTargetTab() {
        return targetTab;
    }

    public long getTime() {
        return mKeyTime;
    }

    /**
     * Always returns null, so history entries cannot be built from JSON this way.
     */
    @Override
    public AbsSearchWords parseJson(JSONObject json) {
        return null;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setTargetTab(int tab) {
        targetTab = tab;
    }
}

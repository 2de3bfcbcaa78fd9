package com.qq.reader.module.bookstore.search;

import com.qq.reader.module.bookstore.search.bean.SearchStatData;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A word of the search page (history entry, hot word, suggested word): its keyword, its search
 * type, the link it may open and its stat data.
 */
public abstract class AbsSearchWords implements Serializable {
    protected String mKeyWord;
    protected int mType;
    protected String qurl;
    protected String statParams;
    private transient SearchStatData searchStatData;

    public AbsSearchWords() {
    }

    public AbsSearchWords(String words, int type) {
        mKeyWord = words;
        mType = type;
    }

    /** Reads the word from its JSON; returns the word read (or null when it can't be). */
    public abstract AbsSearchWords parseJson(JSONObject json);

    public String getKeyWord() {
        return mKeyWord;
    }

    public String getWord() {
        return getKeyWord();
    }

    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    public int getType() {
        return mType;
    }

    public String getQurl() {
        return qurl;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }

    public String getStatParams() {
        return statParams;
    }

    public void setStatParams(String statParams) {
        this.statParams = statParams;
    }

    public SearchStatData getSearchStatData() {
        return searchStatData;
    }

    public void setSearchStatData(SearchStatData searchStatData) {
        this.searchStatData = searchStatData;
    }
}

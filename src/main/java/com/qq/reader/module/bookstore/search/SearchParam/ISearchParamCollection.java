/*
 * Defines the per-variant search configuration: each subclass must supply its associate and search
 * endpoints, a statistics "type" tag and a numeric search type. Storage names, the hot-word
 * endpoint and the tab-bar flag come with shared defaults that a subclass may override. Every
 * subclass shown keeps the statistics tag equal to its search type.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.OldServerUrl;

import java.io.Serializable;
import java.util.Map;

public abstract class ISearchParamCollection implements Serializable {
    public abstract String getSearchAssociateProtocolURL();

    public String getSearchHistoryTableName() {
        return "searchhistory";
    }

    public String getHotWordProtocolURL() {
        return OldServerUrl.U0;
    }

    /**
     * Returns null by default, meaning the base configuration names no default cards file.
     */
    public String getDefaultCardsFilePath() {
        return null;
    }

    public String getCardsSaveConfigPerfeName() {
        return "CARDS";
    }

    public String getCardVersionSpName() {
        return "CARD_VERSION";
    }

    public String getUserWordSaveConfigPerfeName() {
        return "USER_WORD";
    }

    public String getRecommendCardLastIndexSpName() {
        return "RECOMMEND_CARD_LAST_INDEX";
    }

    /**
     * Defaults to true; no subclass shown overrides it.
     */
    public boolean needShowSearchTabView() {
        return true;
    }

    public abstract String getSearchProtocolURL();

    public abstract void submitStaticsParam(Map<String, String> map);

    public abstract int getSearchType();
}

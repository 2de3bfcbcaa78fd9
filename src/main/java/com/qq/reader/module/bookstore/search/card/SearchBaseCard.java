package com.qq.reader.module.bookstore.search.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.SingleBookCardViewModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.HitsStringBuilder;
import com.qq.reader.module.bookstore.search.bean.SearchStatData;
import com.qq.reader.statistics.EventTrackAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A card of the search result list, built by SearchCardBuilder from one item of the server's
 * "cardlist": it keeps the search keyword, the item's card type, jump urls and stat params.
 */
public abstract class SearchBaseCard extends BaseCard {

    /** One hit term of the result item ("terms"). */
    public static class Term extends com.qq.reader.module.bookstore.search.cardViewModel.Term {
        public Term(JSONObject jsonObj) {
            super(jsonObj);
        }
    }

    protected String searchKey = "";
    protected int cardType = -1;
    protected String qurl;
    protected String queryUrl;
    protected String exchangeUrl;
    protected String moreQurl;
    protected boolean needsReset;
    protected int mShowIndexOnPage;
    protected SingleBookCardViewModel cardViewModel;
    protected SearchStatData statData;
    /** Stat params of the item, reported with the card's click and exposure. */
    protected Map<String, String> statParams = new HashMap<>();
    /** The params that name the page and keyword of the card's reports. */
    protected Map<String, String> pageName = new HashMap<>();
    protected HashMap<String, String> eventParams = new HashMap<>();
    private boolean clickable = true;

    public SearchBaseCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    public void setKeyword(String keyword) {
        searchKey = keyword == null ? "" : keyword;
        pageName.put("key", searchKey);
        eventParams.put("key", searchKey);
    }

    public String getKeyword() {
        return searchKey;
    }

    public void setCardType(int type) {
        cardType = type;
    }

    public int getCardType() {
        return cardType;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public boolean fillData(Object data) {
        if (needsReset) {
            reset();
        }
        needsReset = true;
        boolean ready = super.fillData(data);
        if (data instanceof JSONObject) {
            parseExtra((JSONObject) data);
            applyStatParams((JSONObject) data);
        }
        return ready;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        qurl = jSONObject.optString("qurl", qurl);
        return true;
    }

    /** Clears what an earlier fill left, before the card is filled again. */
    protected void reset() {
        qurl = null;
        queryUrl = null;
        exchangeUrl = null;
        moreQurl = null;
        statData = null;
        statParams.remove("stat_params");
        needsReset = true;
    }

    /** Reads the item's extra fields: the "more" link and the origin of the reports. */
    protected void parseExtra(JSONObject cardRoot) {
        if (cardRoot == null) {
            return;
        }
        String more = cardRoot.optString("morequrl");
        if (!TextUtils.isEmpty(more)) {
            moreQurl = more;
        }
        String origin = cardRoot.optString("origin");
        if (!TextUtils.isEmpty(origin)) {
            eventParams.put("origin", origin);
        }
    }

    /** Keeps the item's "stat_params" for the card's reports. */
    protected void applyStatParams(JSONObject jSONObject) {
        if (jSONObject != null) {
            String params = jSONObject.optString("stat_params");
            if (!TextUtils.isEmpty(params)) {
                statParams.put("stat_params", params);
            }
        }
    }

    public Map<Object, Object> getStatParams() {
        return new HashMap<Object, Object>(statParams);
    }

    public boolean enableExchange() {
        return false;
    }

    public String getExchangeUrl() {
        return exchangeUrl;
    }

    @Override
    public void attachView() {
        View root = getCardRootView();
        if (root == null) {
            return;
        }
        if (clickable) {
            root.setOnClickListener(v -> {
                doClickedCard();
                EventTrackAgent.onClick(v);
            });
        }
    }

    /** The whole card was clicked: its link is opened. */
    public void doClickedCard() {
        if (!TextUtils.isEmpty(qurl) && getEvnetListener() != null) {
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cardExposure() {
        super.cardExposure();
        onCardExposed();
    }

    protected void onCardExposed() {
        reportShow();
    }

    /** Reports the card's column as shown. */
    protected void reportShow() {
        statColumnExposure();
    }

    /** The text with the search keyword marked. */
    protected CharSequence highlightKeyword(String text) {
        return HitsStringBuilder.highlightKeyword(text, searchKey);
    }
}

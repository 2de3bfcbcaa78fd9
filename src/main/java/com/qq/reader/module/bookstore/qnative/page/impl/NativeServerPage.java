package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardFactory;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.page.NativeBaseServerPage;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page whose data comes from the server. The bundle it is made from gives its request URL
 * (buildRequestUrl), its page id and its stat info. Its JSON carries "cardlist": each entry names
 * the card class ("type", made by CardFactory), its key in the card map ("key") and its data
 * ("data", else the entry itself); pages with their own layout of JSON override applyJson.
 */
public abstract class NativeServerPage extends NativeBaseServerPage {

    /** The key the next part of the page's list is asked with; null while there is none. */
    protected String nextPageKey;

    public String getNextPageKey() {
        return nextPageKey;
    }

    public NativeServerPage(Bundle args) {
        arguments = args;
        if (args != null) {
            statInfo = createStatInfo(args);
            url = buildRequestUrl(args);
            pageId = buildPageId(args);
        }
        pageKey = url != null ? url : getClass().getName();
    }

    /** The URL the page's data is requested from. */
    public String buildRequestUrl(Bundle args) {
        return url;
    }

    public String buildPageId(Bundle args) {
        return args.getString("KEY_JUMP_PAGEDID");
    }

    /** The card class a page fills from its data when it makes one kind of card; null for a card list. */
    public Class getCardClass() {
        return null;
    }

    /** Whether pulling the list down reloads the page. */
    public boolean supportsRefresh() {
        return true;
    }

    /** Called when a page loaded for this one is bound to it. */
    public void onPageBound(NativeBasePage page) {
    }

    /** Whether the page has a next page to load. */
    public boolean isLoadMoreEnabled() {
        return false;
    }

    /** Whether the list's next page may be asked for before the list reaches its end. */
    public boolean isPreloadEnabled() {
        return true;
    }

    /** Appends the cards of a page loaded as the next part of this one's list. */
    @Override
    public boolean addMore(IAddMoreAble other) {
        if (!(other instanceof NativeBasePage)) {
            return false;
        }
        cards.addAll(((NativeBasePage) other).getCards());
        cardMap.putAll(((NativeBasePage) other).getCardMap());
        return true;
    }

    /** Whether this page was made to load the next part of a list ("nextpage" signal). */
    public boolean isLoadMorePage() {
        return arguments != null && "nextpage".equals(arguments.getString("URL_BUILD_PERE_SIGNAL"));
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        JSONArray list = json.optJSONArray("cardlist");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String type = item.optString("type");
            if (type.length() == 0) {
                continue;
            }
            JSONObject data = item.optJSONObject("data");
            if (data == null) {
                data = item;
            }
            try {
                parseCard(item, data);
                parseExtra(item, json);
                parseExtraData(data, json);
            } catch (Exception e) {
                Logger.e("NativeServerPage", type + " " + e);
            }
        }
        JSONObject config = json.optJSONObject("config");
        if (config != null) {
            handleConfigData(config, json);
        }
        onDataLoaded(json);
    }

    /**
     * Told of the page's loaded JSON once its card list is read. A list page (one whose
     * createBookListCard makes a card) gets its book list card filled from the data and added.
     */
    public void onDataLoaded(JSONObject data) {
        ListCardCommon card = createBookListCard();
        if (card == null || data == null) {
            return;
        }
        card.setEventListener(getEventListener());
        if (card.fillData(data)) {
            cards.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }

    /** The book list card of a list page; null for a page that has none. */
    protected ListCardCommon createBookListCard() {
        return null;
    }

    /**
     * Makes the card of one "cardlist" entry (its "type", its "key") from its data and adds it to
     * the page; pages that make their own cards override this.
     */
    protected void parseCard(JSONObject item, JSONObject data) {
        String type = item.optString("type");
        BaseCard card = CardFactory.getInstance().createCard(this, getKeyHash(), type, item.optString("key", type));
        card.setEventListener(getEventListener());
        try {
            if (card.fillData(data)) {
                cards.add(card);
                cardMap.put(card.getType(), card);
            }
        } catch (Exception e) {
            Logger.e("NativeServerPage", type + " " + e);
        }
    }

    /** Reads what the page keeps of one "cardlist" entry, given the page's whole JSON. */
    protected void parseExtra(JSONObject item, JSONObject json) {
    }

    /** Reads what the page keeps from a card's data beside the card itself. */
    protected void parseExtraData(JSONObject data, JSONObject json) {
    }

    /** Reads the page's "config" object (given with the page's whole JSON). */
    protected void handleConfigData(JSONObject config, JSONObject json) {
    }

    /** Told when an update of the page's JSON was merged into it. */
    protected void onDataMerged(JSONObject updateJson, JSONObject json) {
    }
}

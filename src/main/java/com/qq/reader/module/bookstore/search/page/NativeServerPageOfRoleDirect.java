/*
 * A server-backed search page for role-direct results. buildRequestUrl reads the search key and
 * start offset from the bundle, and applyJson turns the "cardlist" JSON into non-clickable search
 * cards using that key. The page records whether more pages exist and where the next one starts.
 * Success and failure are also reported to RDM under one event name.
 */
package com.qq.reader.module.bookstore.search.page;

import android.net.Uri;
import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.search.card.SearchBaseCard;
import com.qq.reader.module.bookstore.search.card.SearchCardBuilder;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面 人物直达的内容，后台返回 页面
 */
public class NativeServerPageOfRoleDirect extends NativeFixedServerPage {

    private String searchKey;
    /**
     * Stays false until a cardlist response holds at least 10 cards; a refresh can overwrite it
     * through copyDataFrom.
     */
    public boolean hasMore = false;
    /** The server's start of the next page (its "nextstart"), asked for as the next KEY_PAGEINDEX. */
    private long nextStart;

    public NativeServerPageOfRoleDirect(Bundle bundle) {
        super(bundle);
    }

    @Override
    public boolean hasNextPage() {
        return hasMore;
    }

    @Override
    public void reportFinallyError(boolean result, Exception e, long reason) {
        super.reportFinallyError(result, e, reason);
        RDM.stat("event_search_role_direct", false, reason, 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    public void reportSuccess(boolean fromlocal, long duration) {
        super.reportSuccess(fromlocal, duration);
        RDM.stat("event_search_role_direct", true, duration, 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        NativeAction act = new NativeAction(bundle);
        // Kept on the page because applyJson builds cards with it, so this must run before
        // applyJson.
        this.searchKey = bundle.getString("searchkey", "");
        long nextStart = bundle.getLong("KEY_PAGEINDEX", 0l);
        // Asks for 10 items from the given start. For example, key "a b" with start 0 gives
        // key=a%20b&start=0&n=10&needDirect=1.
        return act.buildUrl(OldServerUrl.SEARCH_ROLE_DIRECT_URL, "key=" + Uri.encode(this.searchKey) + "&start=" + nextStart + "&n=" + 10 + "&needDirect=1");
    }

    @Override
    public void applyJson(JSONObject server) {
        JSONArray cardlist = server.optJSONArray("cardlist");
        if (cardlist != null) {
            List<SearchBaseCard> cardList = SearchCardBuilder.buildCards(this, cardlist, this.searchKey);
            int cardsize = cardList.size();
            for (int i = 0; i < cardsize; i++) {
                SearchBaseCard card = cardList.get(i);
                card.setClickable(false);
                card.setEventListener(getEventListener());
                this.cards.add(card);
            }
            // Counts every card the page holds, not just this response's. Without a cardlist,
            // hasMore keeps its earlier value.
            hasMore = cards.size() >= 10;
        }
        // optInt yields 0 when "nextstart" is missing, so the next request would start from 0
        // again.
        nextStart = server.optInt("nextstart");
    }

    @Override
    public void copyDataFrom(NativeServerPage otherPage, boolean fromRefresh) {
        // Only hasMore is taken from the refreshed page; nextStart and the cards are not copied
        // here.
        if (fromRefresh) {
            this.hasMore = ((NativeServerPageOfRoleDirect) otherPage).hasMore;
        }
    }

    @Override
    public long getNextPageIndex() {
        return nextStart;
    }
}

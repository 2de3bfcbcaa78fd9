/*
 * Fans-tab page: it builds the tab=2 comment request, turns each recognised card type in the
 * response into a fans card, and tracks paging state. applyJson, addMore and onPageBound each
 * refresh cursor and hasNext from the latest response or bound page. buildRequestUrl puts that
 * cursor into the next request, and falls back to the one in the bundle when it is empty.
 */
package com.qq.reader.module.sns.fansclub.pages;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.cards.CrowdfundingCard;
import com.qq.reader.module.sns.fansclub.cards.FansDynamicManagerCard;
import com.qq.reader.module.sns.fansclub.cards.FansHonorInfoCard;
import com.qq.reader.module.sns.fansclub.cards.FansRankCard;
import com.qq.reader.module.sns.fansclub.cards.FansRewardCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabFans;

import org.json.JSONObject;

/**
 * 书友圈的带分页的native页
 */
public class NativeServerPageOfFansClubTabFans extends NativeServerPageOfFansClub implements ServerPageCursorLoader {
    private int hasNext;
    private String cursor;
    /**
     * Content type passed to card constructors and to the request URL; it is read from "CTYPE" in
     * the constructor and again on every buildRequestUrl call.
     */
    private int ctype2;

    public NativeServerPageOfFansClubTabFans(Bundle arguments) {
        super(arguments);
        ctype2 = arguments.getInt("CTYPE");
    }

    @Override
    public boolean isNewerVersion() {
        // More pages exist only when the server's hasNext is exactly 1; a missing field parses as
        // 0.
        return getHasNext() == 1;
    }

    @Override
    public boolean addMore(IAddMoreAble addMoreAble) {
        boolean isSuc = super.addMore(addMoreAble);
        if (addMoreAble instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader cursorLoader = (ServerPageCursorLoader) addMoreAble;
            // Cursor and hasNext are taken from the page just loaded, so the next buildRequestUrl
            // asks for the page after it.
            cursor = cursorLoader.getCursor();
            hasNext = cursorLoader.getHasNext();
        }
        return isSuc;
    }

    @Override
    public int getHasNext() {
        return hasNext;
    }

    @Override
    protected void parseCard(JSONObject jsonObjectCard, JSONObject dataJson) {
        String type = jsonObjectCard.optString("type");
        if (TextUtils.isEmpty(type))
            return;

        BaseCard card = null;
        // Type names match case-insensitively, but the data below is looked up under the type
        // string exactly as sent; an unknown type leaves card null and nothing is added.
        if ("honorinfo".equalsIgnoreCase(type)) {
            card = new FansHonorInfoCard(this, "honorinfo", ctype2);
        } else if ("crowdfunding".equalsIgnoreCase(type)) {
            card = new CrowdfundingCard(this, "crowdfunding");
            CrowdfundingCard crowdfundingCard = (CrowdfundingCard) card;
            crowdfundingCard.setDividerVisible(true);
        } else if ("fansrank".equalsIgnoreCase(type)) {
            card = new FansRankCard(this, "fansrank", ctype2);
        } else if ("rewardList".equalsIgnoreCase(type)) {
            card = new FansRewardCard(this, "rewardList");
        } else if ("managerList".equalsIgnoreCase(type)) { //粉丝动态管理入口
            card = new FansDynamicManagerCard(this, "managerList");
        }
        JSONObject mDataJson = dataJson.optJSONObject(type);
        if (card != null && mDataJson != null) {
            addCard(card, mDataJson);
        }
    }

    @Override
    public String getCursor() {
        return cursor;
    }

    @Override
    public String buildRequestUrl(Bundle objData) {
        String url = null;
        ctype2 = objData.getInt("CTYPE");
        boolean needFansClubHeader = objData.getBoolean("fansclub_need_header", true);
        int headerFlag = needFansClubHeader ? 1 : 0;
        String pageCursor = objData.getString("KEY_PAGE_CURSOR");
        // 优先使用当前页的cursor，否则使用参数中的cursor
        String cursorParam = !TextUtils.isEmpty(cursor) ? "&cursor=" + cursor
                : (!TextUtils.isEmpty(pageCursor) ? "&cursor=" + pageCursor : "");
        // Example: header wanted, ctype 3, cursor "abc" gives
        // "comment/bookcomments?tab=2&book=1&ctype=3&cursor=abc"; the book parameter carries the
        // header flag, not a book id.
        url = "comment/bookcomments?tab=2&book=" + headerFlag + "&ctype=" + ctype2 + cursorParam;
        return new NativeAction(objData).buildUrl(OldServerUrl.SERVER_URL, url);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansClubTabFans.class;
    }

    @Override
    public void onPageBound(NativeBasePage page) {
        super.onPageBound(page);
        if (page instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader cursorLoader = (ServerPageCursorLoader) page;
            // When a previously loaded page is bound, its paging state replaces this page's.
            cursor = cursorLoader.getCursor();
            hasNext = cursorLoader.getHasNext();
        }
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        super.applyJson(jsonObject);
        // optString yields "" when "cursor" is missing, which makes buildRequestUrl fall back to
        // the bundle's KEY_PAGE_CURSOR.
        hasNext = jsonObject.optInt("hasNext");
        cursor = jsonObject.optString("cursor");
    }

    protected void addCard(BaseCard card, JSONObject json) {
        // Works like addCommentCard in the base, except the card's book id is always the bookId
        // read from the constructor arguments.
        if (card != null && card.fillData(json)) {
            card.mFromBid = bookId;
            card.setEventListener(getEventListener());
            cards.add(card);
            cardMap.put(card.getType(), card);
        }
    }
}

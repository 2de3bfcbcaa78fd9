/*
 * Requests the book lists of one user and turns the reply into cards. buildRequestUrl sends the
 * signed-in uin from Config together with the bundle's "_id" as userId. applyJson first lets the
 * parent handle the reply, then rebuilds cards from booksheetInfos.bookSheet, one
 * BookListSquareCommonCard tagged "his_book_list" per entry, and stores pagestamp in version.
 * Load-more is on, preload is off, and NativePageFragmentForCanLoadMore hosts the page.
 */
package com.qq.reader.module.booklist.hisbooklist;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.xx.reader.ReaderApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfHisBookList extends NativeServerPage {
    public NativeServerPageOfHisBookList(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        String string = bundle.getString("_id");
        // Two values go into the query: the uin read from the application's config and the viewed
        // user's "_id". A missing "_id" is written as the text "null".
        String params = "?uin=" + Config.UserConfig.getUin(ReaderApplication.getApplicationImp()) + "&userId=" + string;
        return new NativeAction(bundle).buildUrl(OldServerUrl.BookListUrl.USER_BOOK_LIST_URL, params);
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        // The parent runs first; cards is cleared right after, so only the cards built below
        // remain once this method returns.
        super.applyJson(jSONObject);
        this.cards.clear();
        JSONObject optJSONObject = jSONObject.optJSONObject("booksheetInfos");
        if (optJSONObject != null) {
            // optLong yields 0 when pagestamp is absent.
            version = optJSONObject.optLong("pagestamp");
            JSONArray optJSONArray = optJSONObject.optJSONArray("bookSheet");
            if (optJSONArray != null) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                    // The "his_book_list" type skips square exposure stats and makes a click send
                    // event_D287.
                    BookListSquareCommonCard bookListSquareCommonCard = new BookListSquareCommonCard(this, "his_book_list");
                    bookListSquareCommonCard.fillData(optJSONObject2);
                    // Each card gets the page's listener so its clicks can reach the hosting
                    // activity.
                    bookListSquareCommonCard.setEventListener(getEventListener());
                    this.cards.add(bookListSquareCommonCard);
                }
            }
        }
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }
}

/*
 * Requests the book lists owned by one author and turns the server reply into a list of cards.
 * buildRequestUrl puts the bundle's "_id" into an authorId parameter next to owner=1. applyJson
 * reads the booksheetInfos object, keeps its pagestamp in the inherited version field, and builds
 * one BookListSquareCommonCard tagged "author_book_list" for each bookSheet entry. The page allows
 * load-more, turns preload off and is hosted by NativePageFragmentForCanLoadMore.
 */
package com.qq.reader.module.booklist.hisbooklist;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfAuthorBookList extends NativeServerPage {
    public NativeServerPageOfAuthorBookList(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // A missing "_id" gives null, which string concatenation writes into the query as the text
        // "null".
        String string = bundle.getString("_id");
        String params = "?owner=1&authorId=" + string;
        return new NativeAction(bundle).buildUrl(OldServerUrl.BookListUrl.AUTHOR_BOOK_LIST_URL, params);
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        // Clearing first makes each reply replace the cards instead of adding to them; without
        // booksheetInfos or bookSheet the page ends with no cards.
        this.cards.clear();
        JSONObject optJSONObject = jSONObject.optJSONObject("booksheetInfos");
        if (optJSONObject != null) {
            // optLong yields 0 when pagestamp is absent.
            version = optJSONObject.optLong("pagestamp");
            JSONArray optJSONArray = optJSONObject.optJSONArray("bookSheet");
            if (optJSONArray != null) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                    // The "author_book_list" type makes the card skip square exposure stats and
                    // send its own click event.
                    BookListSquareCommonCard bookListSquareCommonCard = new BookListSquareCommonCard(this, "author_book_list");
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

/*
 * Builds the paginated request for the book lists that contain a given book, and turns each entry
 * of the response into a list card. buildRequestUrl reads the book id, book type and optional data
 * type from the bundle and appends the shared version field as the page stamp. applyJson stores
 * the server's next stamp back into that field, so each response decides what the following
 * load-more request asks for.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerBookListIncludeThisBookPage extends NativeServerPage{
    public NativeServerBookListIncludeThisBookPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        PageStatInfo statInfo = new PageStatInfo(bundle);
        statInfo.setPageName("pn_secondpage_booklist");
        return statInfo;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        NativeAction nativeAction = new NativeAction(bundle);
        String id = bundle.getString("_id");
        String bookType = bundle.getString("book_type");
        String dataType = bundle.getString("data_type");
        String url = OldServerUrl.BookListUrl.INCLUDE_THIS_BOOK;
        // Values are joined as plain strings, so a bundle without "_id" or "book_type" puts the
        // text "null" into the query.
        url += "?bid=" + id;
        url += "&bookType=" + bookType;

        if (!TextUtils.isEmpty(dataType)) {
            url += "&dataType=" + dataType;
        }
        // The stored stamp is lowered by one on every call before it is sent; for example, if
        // applyJson stored pagestamp 5, this request carries pagestamp=4.
        version -= 1L;
        url += "&pagestamp=" + version;
        return url;
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        super.applyJson(jSONObject);
        JSONObject bookSheetInfo = jSONObject.optJSONObject("booksheetInfos");
        if(bookSheetInfo != null) {
            // optLong returns 0 when "pagestamp" is absent, which resets the stamp used by the
            // next buildRequestUrl call.
            version = bookSheetInfo.optLong("pagestamp");
            JSONArray arr = bookSheetInfo.optJSONArray("bookSheet");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.optJSONObject(i);
                    // Every array entry gets a new card tagged "include_this_book" and shares the
                    // page's event listener; a non-object entry reaches fillData as null.
                    BaseCard card = new BookListSquareCommonCard(this, "include_this_book");
                    card.fillData(json);
                    card.setEventListener(getEventListener());
                    cards.add(card);
                }
            }
        }
    }

    @Override
    public boolean isPreloadEnabled() {
        // Preloading is off and load-more is on, so the page fills through
        // NativePageFragmentForCanLoadMore as the user scrolls.
        return false;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }
}

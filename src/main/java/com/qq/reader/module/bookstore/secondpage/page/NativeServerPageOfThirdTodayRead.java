/*
 * A third-level page of today's reading picks. It requests recommendscene with the arguments as
 * parameters and shows the first dataList entry's books as one list card. Like the other
 * third-level pages here, applyJson rebuilds everything itself: it clears the cards and records
 * the raw JSON, expiry in milliseconds, version and next page.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfThirdPage;
import com.qq.reader.module.bookstore.secondpage.util.SecondPageUrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfThirdTodayRead extends NativeServerPageOfThirdPage {

    public NativeServerPageOfThirdTodayRead(Bundle args) {
        super(args);
        // Writes category type 44 into the page's own arguments at construction.
        getArguments().putInt("BOOK_INFO_CATEGORY_MORE_CATE_TYPE", 44);
    }

    @Override
    public String buildRequestUrl(Bundle in) {
        String url = OldServerUrl.BASE_URL + "recommendscene";
        return SecondPageUrlUtil.buildUrlWithParams(url, in);
    }

    @Override
    public void applyJson(JSONObject json) {
        // Cleared first so each response replaces the cards rather than adding to them.
        cards.clear();
        cardMap.clear();

        jsonString = json.toString();
        jsonData = json;
        // expireTime arrives in seconds; multiplying by 1000 stores milliseconds, so 120 becomes
        // 120000.
        this.setExpireTime(json.optLong("expireTime") * 1000);
        this.version = json.optLong("pagestamp");
        this.nextPage = json.optInt("nextPage");

        //解析
        JSONArray json2 = json.optJSONArray("dataList");
        // A missing or empty dataList, or a null first entry, ends parsing with no cards.
        if (json2 == null || json2.length() == 0)
            return;
        // 只取dataList的第一个元素
        JSONObject tmpObject = json2.optJSONObject(0);
        if (tmpObject == null)
            return;

        JSONArray bookList = tmpObject.optJSONArray("bookList");
        // Uses the books key when bookList is absent; with neither key, no list card is added.
        if (bookList == null) {
            bookList = tmpObject.optJSONArray("books");
        }

        if (bookList != null) {
            BaseCard listCardTag = new ListCard4Book(this, "bookList");
            listCardTag.setEventListener(getEventListener());
            listCardTag.fillData(bookList);
            cards.add(listCardTag);
            // This card is indexed by getCardId rather than getType.
            cardMap.put(listCardTag.getCardId(), listCardTag);
        }

    }

}

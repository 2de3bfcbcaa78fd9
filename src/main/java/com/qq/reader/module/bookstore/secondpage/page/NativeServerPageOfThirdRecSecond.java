/*
 * A third-level page of recommended books. It requests selectRecSecond with the scene id from the
 * arguments and shows the response's book list as a single list card. applyJson replaces all cards
 * and stores the raw JSON, expiry, version and next page itself, without calling the base
 * applyJson.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfThirdPage;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfThirdRecSecond extends NativeServerPageOfThirdPage {
    public NativeServerPageOfThirdRecSecond(Bundle args) {
        super(args);
        // Writes category type 44 into the page's own arguments at construction.
        getArguments().putInt("BOOK_INFO_CATEGORY_MORE_CATE_TYPE", 44);
    }

    @Override
    public String buildRequestUrl(Bundle in) {
        // Without a bundle or a KEY_JUMP_SCENEID entry the url is empty. The scene id is appended
        // as it is, so scene 12 gives BASE_URL + selectRecSecond?topScence=12.
        if(in == null || !in.containsKey("KEY_JUMP_SCENEID")){
            return "";
        }
        String sceneId = in.getString("KEY_JUMP_SCENEID");
        return OldServerUrl.BASE_URL + "selectRecSecond?topScence=" + sceneId;
    }

    @Override
    public void applyJson(JSONObject json) {
        // Cleared first so a reloaded page does not keep cards from an earlier response.
        cards.clear();
        cardMap.clear();

        jsonString = json.toString();
        jsonData = json;
        // expireTime is read in seconds and stored in milliseconds, so 300 becomes 300000; a
        // missing key gives 0.
        this.setExpireTime(json.optLong("expireTime") * 1000);
        this.version = json.optLong("pagestamp");
        this.nextPage = json.optInt("nextPage");
        //解析
        JSONObject json2 = json.optJSONObject("dataList");
        if (json2 == null)
            return;

        JSONArray bookList = json2.optJSONArray("bookList");
        if (bookList != null) {
            BaseCard books = new ListCard4Book(this, "bookList");
            books.setEventListener(getEventListener());
            books.fillData(bookList);
            cards.add(books);
            // This card is indexed by getCardId rather than getType.
            cardMap.put(books.getCardId(), books);
        }
    }



}

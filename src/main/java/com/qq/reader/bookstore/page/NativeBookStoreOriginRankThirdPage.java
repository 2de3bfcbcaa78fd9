/*
 * Builds the third-level rank list page from a response carrying bookList, or lbookList when
 * bookList is absent, and shows it in NativeServerPreviousRankFragment. applyJson records the page
 * stamp and expiry, then adds at most one ListCardRankBoardBook. That card is filled with the
 * whole array once an element with a first field of 0 or missing is found.
 */
package com.qq.reader.bookstore.page;

import android.os.Bundle;

import com.qq.reader.bookstore.fragment.NativeServerPreviousRankFragment;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardRankBoardBook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍榜单第三页
 */
public class NativeBookStoreOriginRankThirdPage extends NativeServerRankDetailListBPage {

    public NativeBookStoreOriginRankThirdPage(Bundle bundle) {
        super(bundle);
    }


    @Override
    public void applyJson(JSONObject rootNode) {


        // A null root leaves version and expiry unchanged and adds no card.
        if (rootNode == null) {
            return;
        }
        JSONArray data = rootNode.optJSONArray("bookList");
        if (data == null) {
            // Fallback key; if both arrays are absent, no card is created, but the stamp and
            // expiry below are still set.
            data = rootNode.optJSONArray("lbookList");
        }
        JSONObject columnInfo = rootNode.optJSONObject("columnInfo");
        if (columnInfo != null) {
            columnInfo.optString("push_name", "");
        }
        version = rootNode.optLong("pagestamp");
        // The server value is scaled by 1000, e.g. 600 becomes 600000; a missing expireTime gives
        // 0.
        setExpireTime(rootNode.optLong("expireTime", 0L) * 1000);
        if (data != null && data.length() > 0) {
            ListCardRankBoardBook moreBookCard = new ListCardRankBoardBook(this, "bookList");
            moreBookCard.setCategoryType(3);
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject jsonObject = data.getJSONObject(i);
                    // optInt returns 0 for a missing key, so an element without first qualifies
                    // too; any non-zero value is skipped.
                    if (jsonObject == null || jsonObject.optInt("first") != 0) {
                        continue;
                    }
                    moreBookCard.setEventListener(getEventListener());
                    moreBookCard.setPageInfo(rankInfo);
                    // The card receives the whole array, not only the qualifying element.
                    moreBookCard.fillData(data);
                    cards.add(moreBookCard);
                    cardMap.put(moreBookCard.getCardId(), moreBookCard);
                    // Stops after the first qualifying element, so the page holds a single
                    // book-list card; a JSONException only moves on to the next element.
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    @Override
    public Class getFragmentClass() {
        return NativeServerPreviousRankFragment.class;
    }


}

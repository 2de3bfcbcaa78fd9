/*
 * Holds one book pack of a list card. parseData reads the pack from JSON, buildViewModel turns it
 * into the data a FeedBookPackView draws, and bindView hands that data to the row's view. Taps
 * from the card row and calls to handleClick both go through onBagClick, which runs the pack's
 * qurl.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.feed.card.view.FeedBookPackView;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

import org.json.JSONObject;

/**
 * A book pack (several books sold together): its cover, category, number of books, intro and
 * prices, shown by a FeedBookPackView; a tap opens the pack's page.
 */
public class ListBookBagItem extends ListItem {
    private long packId;
    private String category = "";
    private String intro = "";
    private int bookNum;
    private String price = "";
    private String originalPrice = "";
    private String coverUrl = "";
    private String qurl = "";

    @Override
    public void parseData(JSONObject json) {
        // Keys with two names take the first and fall back to the second, then to 0 or empty:
        // {"id":9} gives pack id 9, and "packId" wins when both are present.
        packId = json.optLong("packId", json.optLong("id"));
        category = json.optString("categoryName", json.optString("title"));
        intro = json.optString("intro");
        bookNum = json.optInt("bookCount", json.optInt("bookNum"));
        price = json.optString("price");
        originalPrice = json.optString("originalPrice");
        coverUrl = json.optString("cover", json.optString("coverUrl"));
        qurl = json.optString("qurl");
        // The recommendation tag comes from "alg" inside "stat_params", not from the entry itself.
        // Without stat params, both fields keep their earlier values.
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            mStatParamString = stat.toString();
            mAlg = stat.optString("alg");
        }
    }

    public long getPackId() {
        return packId;
    }

    /** What the pack view shows of this pack. */
    public FeedBookPackView.ViewData buildViewModel() {
        FeedBookPackView.ViewData data = new FeedBookPackView.ViewData(String.valueOf(packId));
        // The cover URL goes into the view's text2 slot and the intro into subtitle2.
        data.setText2(coverUrl);
        data.setCategory(category);
        data.setBookNum(bookNum);
        data.setSubtitle2(intro);
        data.setPrice(price);
        data.setOriginalPrice(originalPrice);
        data.setStatParams(mStatParamString);
        return data;
    }

    @Override
    public void bindView(View view, int position, boolean highlighted) {
        // A view of any other type is left unchanged.
        if (view instanceof FeedBookPackView) {
            ((FeedBookPackView) view).setViewData(buildViewModel());
        }
    }

    /** Opens the pack's page. */
    public void onBagClick(IEventListener listener) {
        // Nothing opens without a listener, an activity or a qurl; a qurl that throws when run is
        // only logged.
        if (listener == null || listener.getFromActivity() == null || TextUtils.isEmpty(qurl)) {
            return;
        }
        try {
            URLCenter.excuteURL(listener.getFromActivity(), qurl);
        } catch (Exception e) {
            Logger.e("ListBookBagItem", "open " + e);
        }
    }

    public void handleClick(IEventListener listener) {
        onBagClick(listener);
    }

    @Override
    public void onItemClick(ListCardCommon card, View view, int position, IEventListener listener) {
        onBagClick(listener);
    }
}

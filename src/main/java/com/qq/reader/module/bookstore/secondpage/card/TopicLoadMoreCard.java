/*
 * Shows only a "more" entry for a topic section. Parsing accepts any non-null JSON and hands it to
 * the base parser. Attaching the view refreshes the time-based sequence and binds the base
 * more-action. Opening the more link first adds a pagestamp query parameter when the card type is
 * "topicMore", then lets the base class open it.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class TopicLoadMoreCard extends SecondPageBaseCard {

    public TopicLoadMoreCard(NativeBasePage nativeBasePage, String cardRootName) {
        super(nativeBasePage, cardRootName);
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        if (data != null) {
            super.parseData(data);
            return true;
        }
        return false;
    }

    @Override
    protected void openMoreUrl() {
        // Only "topicMore" cards get the extra parameter. qurl is overwritten in place, so a later
        // open sees a url that already contains pagestamp and leaves it unchanged.
        if ("topicMore".equals(getType())) {
            qurl = addPagestampParam(qurl);
        }
        super.openMoreUrl();
    }

    // Appends pagestamp=2 to the url unless it already carries a pagestamp.
    private String addPagestampParam(String jumpUrl) {
        // Example: "a/b" becomes "a/b?pagestamp=2" and "a/b?x=1" becomes "a/b?x=1&pagestamp=2". A
        // null or empty url is returned as it is.
        if (!TextUtils.isEmpty(jumpUrl) && !jumpUrl.contains("pagestamp")) {
            StringBuilder builder = new StringBuilder(jumpUrl);
            String connector = jumpUrl.contains("?") ? "&" : "?";
            builder.append(connector).append("pagestamp=2");
            jumpUrl = builder.toString();
        }
        return jumpUrl;
    }


    @Override
    public void attachView() {
        sequence = System.currentTimeMillis();
        bindMoreAction();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_more_card_layout;
    }
}

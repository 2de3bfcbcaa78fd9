/*
 * Shows the header of a hot tag: its reader count and its intro text. parseData reads the count
 * from the nested "ext_info" object and the intro from the top level, and attachView writes both
 * into cached text views.
 */
package com.qq.reader.module.feed.card;

import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedHotTagTopCard extends FeedBaseCard {
    private String readCount;
    private String intro;

    public FeedHotTagTopCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
        mDataState = 1001;
    }

    @Override
    public void attachView() {
        TextView readCountTextView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_tag_read_count);
        TextView tvInfo = (TextView) ViewHolder.findCachedView(getCardRootView(),R.id.tv_tag_intro);
        readCountTextView.setText(readCount);
        // The intro is shown after a fixed run of leading spaces.
        tvInfo.setText("           "+intro);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        if(json == null) {
            // A null JSON reports a failed parse, and neither field is set.
            return false;
        }
        JSONObject extJson = json.optJSONObject("ext_info");
        if(extJson != null) {
            // Set only when "ext_info" exists; otherwise readCount stays null, and
            // TextView.setText(null) shows empty text.
            readCount = extJson.optString("tagreader");
        }

        intro= json.optString("intro");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_hot_tag_top;
    }
}

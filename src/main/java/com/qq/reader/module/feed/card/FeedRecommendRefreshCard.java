/*
 * Feed card that shows a fixed prompt line and asks the feed to refresh when tapped. parseData
 * accepts any input, so the card never fails on data. A tap sends an
 * "action_feed_recommend_refresh" bundle to the event listener, if there is one, and then records
 * the click statistics.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedRecommendRefreshCard extends FeedBaseCard {

    public FeedRecommendRefreshCard(NativeBasePage nativeBasePage, String id) {
        super(nativeBasePage, id);
        mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_card_single_text_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Returns true even for null input; the card needs no payload to display.
        return true;
    }

    @Override
    public void attachView() {
        final TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.single_tv);
        textView.setText("上次浏览到这里，点此刷新");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ACTION", "action_feed_recommend_refresh");
                // With no listener the refresh request is dropped, but the click is still logged
                // below.
                if (getEvnetListener() != null) {
                    getEvnetListener().doFunction(bundle);
                }

                statItemClick(textView.getText().toString(), "", "", -1);
                EventTrackAgent.onClick(v);
            }
        });
    }

}

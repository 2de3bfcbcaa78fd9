/*
 * Shows a single topic entry, taken from the first element of the list array, as a clickable card
 * that opens the topic's link. parseData fills a MasterTopicCardView.ViewModel, attachView binds
 * it and sets up the click, and the card statistics are keyed by the card's position value.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.view.MasterTopicCardView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterTopicCard extends SecondPageBaseCard {
    private MasterTopicCardView.ViewModel viewModel;

    public MasterTopicCard(NativeBasePage nativePage, String position) {
        super(nativePage, position);
    }


    private void reportColumnExposure() {
        statColumnExposure();
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        if (json != null) {
            mCardStatInfo = new CardStatInfo(json.optString("position"));
        }
    }

    @Override
    public void attachView() {
        // Stamps the exposure sequence with the current time on every bind, before the exposure is
        // reported.
        sequence = System.currentTimeMillis();
        MasterTopicCardView topicView =
            (MasterTopicCardView) ViewHolder.findCachedView(getCardRootView(), R.id.topic_view);
        topicView.setViewData(viewModel);
        topicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failing statistic or link launch is only printed, and the click is still
                // tracked afterwards.
                try {
                    statItemClick("jump", null, -1);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                        viewModel.getMoreLink());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });

        reportColumnExposure();
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONArray books = json.optJSONArray("list");
        // A missing or empty list marks the card as having no data; only the first entry is read.
        if (books == null || books.length() <= 0)
            return false;

        JSONObject jobj = books.getJSONObject(0);
        String description = jobj.optString("descr");
        String imageUrl = jobj.optString("image_url");
        String linkUrl = jobj.optString("link_url");
        title = jobj.optString("title");
        pushName = jobj.optString("pushName", "");
        viewModel = new MasterTopicCardView.ViewModel(json.optString("position"), "cl");
        viewModel.setIntroduction(description);
        viewModel.setImageUrl(imageUrl);
        viewModel.setMoreLink(linkUrl);
        viewModel.setMainTitle(title);
        viewModel.setSubTitle(pushName);
        // qurl and moreType are inherited card fields that this method does not set itself.
        viewModel.setExtraInfo(qurl);
        viewModel.setRank(moreType);
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.master_topic_layout;
    }
}

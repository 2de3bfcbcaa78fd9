/*
 * Builds a feed card that shows a topic list under a title, with an optional more button.
 * parseData reads the "content" object and turns each "bookList" entry into a topic view model
 * kept in topicModels. attachView then hands those models to the topic view and wires the taps.
 * Topic taps and the more button each record a click stat and open a qurl through URLCenter,
 * printing any exception instead of passing it on.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstTopicflowCard extends FeedBaseCard {

    /**
     * Filled by parseData and read by attachView; parseData only appends to it and never clears
     * it.
     */
    private ArrayList<MonthAreaTopicView.ViewModel> topicModels = new ArrayList<>();

    public FeedFirstTopicflowCard(NativeBasePage nativeBasePage, String cardId) {
        super(nativeBasePage, cardId);
    }

    @Override
    public void attachView() {
        // Column exposure is reported on every attach, before any view is looked up.
        statColumnExposure();
        CardTitle cardTitle = ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        cardTitle.setCardTitle(0, mTitle,"", null);
        final MonthAreaTopicView monthAreaTopicView = ViewHolder.findCachedView(getCardRootView(), R.id.ll_topic_container);
        monthAreaTopicView.setVisibility(View.VISIBLE);
        //更新话题列表
        monthAreaTopicView.setTopicInfo(topicModels);
        monthAreaTopicView.setOnItemClickListener(new MonthAreaTopicView.OnTopicItemClickListener() {
            @Override
            public void onTopicItemClick(int position, MonthAreaTopicView.ViewModel topicModel) {
                try {
                    // Recorded with the position and topic id before navigating, so the click
                    // counts even if opening the qurl throws.
                    statItemClick("aid", topicModel.getTopicId(), position);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), topicModel.getQurl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final View moreBtn = ViewHolder.findCachedView(getCardRootView(), R.id.localstore_moreaction);
        // Without a card-level qurl the more button is hidden and gets no listener.
        if(TextUtils.isEmpty(mQURL)){
            moreBtn.setVisibility(View.GONE);
        }else{
            moreBtn.setVisibility(View.VISIBLE);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Logged as a jump with no item id and position -1.
                        statItemClick("jump", null, -1);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        JSONObject contentObj = jsonObject.optJSONObject("content");
        // Without a content object or a bookList array, the card fails to parse.
        if(null == contentObj){
            return false;
        }
        mTitle = contentObj.optString("title");
        mQURL = contentObj.optString("qurl");
        mCardStatInfo = new CardStatInfo(contentObj.optString("cid"));
        JSONArray topicArray = contentObj.optJSONArray("bookList");
        if(null == topicArray){
            return false;
        }
        for(int i = 0; i < topicArray.length(); i++){
            MonthAreaTopicCard.TopicItem topicItem = new MonthAreaTopicCard.TopicItem();
            JSONObject itemObj = topicArray.optJSONObject(i);
            topicItem.setTitle(itemObj.optString("title"));
            topicItem.setDesc(itemObj.optString("pushName"));
            // The first topic uses imageUrl; later ones prefer extImageUrl and fall back to
            // imageUrl when it is empty.
            if(i == 0) {
                topicItem.setImageUrl(itemObj.optString("imageUrl"));
            } else{
                String extImageUrl = itemObj.optString("extImageUrl");
                if(TextUtils.isEmpty(extImageUrl)) {
                    extImageUrl = itemObj.optString("imageUrl");
                }
                topicItem.setImageUrl(extImageUrl);
            }
            topicItem.setTopicId(itemObj.optString("topicId"));
            topicItem.setQurl(itemObj.optString("qurl"));
            topicModels.add(topicItem.toViewModel());
        }
        // At least three topics are required, so a list with only two entries makes the parse
        // fail.
        return topicModels.size() >= 3;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.feed_topicflow_layout;
    }
}

/*
 * Builds a month-area topic card from JSON, turning each entry of the "dataList" array into a
 * TopicItem. At bind time each TopicItem becomes a MonthAreaTopicView.ViewModel. bindItems takes
 * at most mDispaly items and shows the container only when exactly that many were produced. It
 * then wires a click handler that records the click and opens the item's qurl through URLCenter.
 * statExposure reports the same leading items, keyed by topic id, so exposure and display cover
 * one range.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MonthAreaTopicCard extends MonthAreaBaseCard {

    protected MonthAreaTopicCard() {
        super(null, null);
    }

    /**
     * Reports exposure for the range bindItems binds: index i must stay below both mDispaly and
     * the list size, so a shorter list is never read past its end.
     */
    @Override
    protected void statExposure() {
        for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
            statItemExposure("jump", "topicid", String.valueOf(((TopicItem) getItemList().get(i)).topicId), i);
        }
    }

    @Override
    protected String getListKey() {
        return "dataList";
    }

    @Override
    protected Item createItem(JSONObject json) {
        TopicItem item = new TopicItem();
        item.parseData(json);
        return item;
    }

    /**
     * For example, with mDispaly 3 and four parsed items, three models are built and the container
     * is shown. With two items the size check fails and the container is hidden. With zero items
     * nothing is touched, so the container keeps its previous visibility.
     */
    @Override
    protected void bindItems() {
        List<MonthAreaTopicView.ViewModel> viewModels = new ArrayList<>();
        for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
            viewModels.add(((TopicItem) getItemList().get(i)).toViewModel());

        }
        if (viewModels.size() > 0) {
            MonthAreaTopicView topicView = ViewHolder.get(getCardRootView(),
                    R.id.ll_topic_container);
            topicView.setVisibility(View.VISIBLE);
            if (viewModels.size() == mDispaly) {
                topicView.setTopicInfo(viewModels);
                // The listener is set after setTopicInfo. This works because MonthAreaTopicView
                // reads its listener only when a tile is clicked.
                topicView.setOnItemClickListener(new MonthAreaTopicView.OnTopicItemClickListener() {
                    @Override
                    public void onTopicItemClick(int index, MonthAreaTopicView.ViewModel viewModel) {
                        // A failure while recording the click or opening the link is only printed,
                        // so statBookClick below still runs for every click.
                        try {
                            String qurl = viewModel.getQurl();
                            statItemClick("jump", "topicid", viewModel.getTopicId(), index);
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        statBookClick(index);
                    }
                });
            } else {
                topicView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_month_area_topic;
    }

    /**
     * Holder for one parsed topic entry. Fields missing from the JSON become empty strings because
     * parseData uses optString.
     */
    public static class TopicItem extends Item {
        private String topicId;
        private String imageUrl;
        private String qurl;
        private String title;
        private String desc;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDesc() {
            return desc;
        }

        public String getQurl() {
            return qurl;
        }

        public String getTitle() {
            return title;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setQurl(String qurl) {
            this.qurl = qurl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        /**
         * Copies every field into a new ViewModel; topicId goes through the constructor rather
         * than a setter.
         */
        public MonthAreaTopicView.ViewModel toViewModel() {
            MonthAreaTopicView.ViewModel viewModel = new MonthAreaTopicView.ViewModel(getTopicId());
            viewModel.setImageUrl(getImageUrl());
            viewModel.setDesc(getDesc());
            viewModel.setQurl(getQurl());
            viewModel.setTitle(getTitle());
            return viewModel;
        }

        @Override
        public void parseData(JSONObject object) {
            imageUrl = object.optString("imageUrl");
            qurl = object.optString("qurl");
            title = object.optString("title");
            desc = object.optString("desc");
            topicId = object.optString("topicId");
        }

    }
}

/*
 * Shows a list of topic collections, each drawn as a single cover picture with a title and intro.
 * It reports shows and clicks under the month-area second topic page name. The list card creates a
 * TopicItem for each entry through createItem, and each item keeps the origin from its own
 * stat_params for its stats.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListBookCollectItem;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.TopicPicsView;
import com.xx.reader.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MonthAreaSecondTopicCard extends ListCard4BookCollectList {
    @Override
    public int getItemLayoutId(int column) {
        return R.layout.qr_card_layout_topic_pic_bottom;
    }

    public static class TopicItem extends ListBookCollectItem {
        /**
         * Stays empty unless parseData finds stat_params, in which case the stats carry that
         * origin; otherwise they go out with an empty origin.
         */
        private String originTag = "";

        @Override
        public void parseData(JSONObject objStat) {
            super.parseData(objStat);
            JSONObject jsonObject = objStat.optJSONObject("stat_params");
            if (jsonObject != null) {
                this.originTag = jsonObject.optString("origin");
            }
        }

        @Override
        public void bindView(View view, int type, boolean isFirst) {
            // A show is reported on every bind, so binding the same view again reports it again.
            if (view != null) {
                TopicPicsView topicPicsView = (TopicPicsView) ViewHolder.findCachedView(view, R.id.topic_pics_view);
                TextView tvTopicTitle = (TextView) ViewHolder.findCachedView(view, R.id.tv_topic_title);
                TextView tvTopicSubTitle = (TextView) ViewHolder.findCachedView(view, R.id.tv_topic_intro);
                // Only the one cover URL is passed, so the pictures view gets a single-entry list.
                ArrayList<String> topicUrls = new ArrayList<>();
                topicUrls.add(getCoverUrl());
                topicPicsView.setTopicPicUrls(topicUrls);
                tvTopicTitle.setText(getTitle());
                tvTopicSubTitle.setText(getIntro());
                StatManager.reportShowWithoutPos("page_name_month_area_second_topic", this.originTag, "jump",
                        "topicid", String.valueOf(getCollectId()), null);
            }
        }

        @Override
        public void onItemClick(ListCardCommon common, View view, int pos, IEventListener eventListener) {
            // The click stat is sent after the inherited click handling has run.
            super.onItemClick(common, view, pos, eventListener);
            StatManager.reportClickWithoutColumn("page_name_month_area_second_topic", this.originTag, "jump",
                    "topicid", String.valueOf(getCollectId()), null);
        }
    }

    public MonthAreaSecondTopicCard(NativeBasePage bindPage) {
        super(bindPage, "MonthAreaSecondTopicCard");
    }

    @Override
    public Item createItem() {
        return new TopicItem();
    }
}

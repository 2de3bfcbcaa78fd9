/*
 * Shows one collected-book list entry as a topic block made of a picture strip, a title and an
 * intro. The constructor inflates the layout and looks up the three child views once.
 * setBookCollectListItemData then fills them from a ListBookCollectItem.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.item.ListBookCollectItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.TopicPicsView;
import com.xx.reader.R;

import java.util.ArrayList;

public class MonthAreaSecondTopicLayout extends HookLinearLayout {
    private TopicPicsView topicPicsView;

    private TextView titleView;

    private TextView introView;

    public MonthAreaSecondTopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_month_area_second_topic, this, true);
        initViews();
    }

    /**
     * Runs straight after inflation, so each id must exist in the inflated layout, or the fields
     * stay unusable.
     */
    private void initViews() {
        topicPicsView = ViewHolder.get(this, R.id.topic_pics_view);
        titleView = ViewHolder.get(this, R.id.tv_topic_title);
        introView = ViewHolder.get(this, R.id.tv_topic_intro);
    }

    public void setBookCollectListItemData(ListBookCollectItem data) {
        // The picture view only accepts a list of URLs, so the single cover URL is wrapped in a
        // one-element list.
        ArrayList<String> picUrls = new ArrayList<>();
        picUrls.add(data.getPicUrl());
        topicPicsView.setTopicPicUrls(picUrls);
        titleView.setText(data.getTitle());
        introView.setText(data.getIntro());

    }
}

/*
 * Linear layout card for a topic: each constructor inflates the topic layout into itself, and
 * setViewData fills the title, intro and picture strip from a TopicViewModel, then reports the
 * model to the event tracker. Child views are looked up by id through ViewHolder on each call
 * instead of being kept in fields.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.TopicViewModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.TopicPicsView;
import com.xx.reader.R;

public class CommonTopicCardView extends HookLinearLayout implements IComponentView {
    public CommonTopicCardView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.qr_card_layout_topic_pic_bottom, this);
    }

    /**
     * Exposes the title view from the inflated layout, found the same way setViewData finds it.
     */
    public View getTitle() {
        return ViewHolder.get(getThisView(), R.id.tv_topic_title);
    }

    @Override
    public void setViewData(IComponentData iComponentData) {
        setViewData((TopicViewModel) iComponentData);
    }

    /**
     * The model must not be null: the first getter call would throw before anything is set or
     * tracked.
     */
    public void setViewData(TopicViewModel topicViewModel) {
        ((TextView) ViewHolder.get(getThisView(), R.id.tv_topic_title)).setText(topicViewModel.getTitle());
        ((TextView) ViewHolder.get(getThisView(), R.id.tv_topic_intro)).setText(topicViewModel.getDesc());
        ((TopicPicsView) ViewHolder.get(getThisView(), R.id.topic_pics_view)).setTopicPicUrls(topicViewModel.getPics());
        EventTrackAgent.trackViewData(this, topicViewModel);
    }

    public CommonTopicCardView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CommonTopicCardView(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView(context);
    }

    /**
     * Gives ViewHolder this card as the root for its id lookups.
     */
    private View getThisView() {
        return this;
    }
}

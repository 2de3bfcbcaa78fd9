/*
 * Lays out up to three topics as one top tile and two lower tiles, left and right. The constructor
 * inflates the layout and collects the tiles into topicViews in display order: index 0 is the top
 * slot, and 1 and 2 are the lower ones. setTopicInfo binds each model to the tile with the same
 * index. It also attaches a click handler that forwards the index and model to the registered
 * OnTopicItemClickListener, then reports the click to EventTrackAgent.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

import java.util.List;

public class MonthAreaTopicView extends HookLinearLayout {

    private MonthAreaTopicTopView topTopicView;
    private MonthAreaTopicBottomView leftTopicView;
    private MonthAreaTopicBottomView rightTopicView;

    /**
     * Fixed at three slots; their order decides which model lands in which tile.
     */
    private IComponentView<ViewModel>[] topicViews = new IComponentView[3];

    private OnTopicItemClickListener onItemClickListener = null;

    public MonthAreaTopicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_month_area_topic, this, true);
        initViews();
    }

    private void initViews() {
        topTopicView = ViewHolder.get(this, R.id.rl_top_topic);
        leftTopicView = ViewHolder.get(this, R.id.rl_left_topic);
        rightTopicView = ViewHolder.get(this, R.id.rl_right_topic);
        topicViews[0] = topTopicView;
        topicViews[1] = leftTopicView;
        topicViews[2] = rightTopicView;
    }

    public void setOnItemClickListener(OnTopicItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * A null or empty list returns without touching the tiles, so they keep earlier data. Models
     * beyond the third are ignored. With only two models, the right tile keeps its earlier content
     * and click handler.
     */
    public void setTopicInfo(List<ViewModel> topicInfos) {
        if (topicInfos == null || topicInfos.isEmpty()) {
            return;
        }
        int topicCount = topicInfos.size();
        for (int i = 0; i < topicCount; i++) {
            if (i >= topicViews.length) {
                break;
            }
            ViewModel topicInfo = topicInfos.get(i);
            topicViews[i].setViewData(topicInfo);
            // Each handler captures its own index and model, so it reports its own tile rather
            // than the last one bound.
            final int position = i;
            ((View) topicViews[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so one set after setTopicInfo
                    // still receives clicks. With no listener set, only tracking runs.
                    if (onItemClickListener != null) {
                        onItemClickListener.onTopicItemClick(position, topicInfo);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * Display data for one tile. The topic id goes to the base model together with the "topicid"
     * key and is read back through the inherited origin field.
     */
    public static class ViewModel extends BaseItemModel {

        private String imageUrl;
        private String desc;
        private String qurl;

        private String title;

        public ViewModel(String topicId) {
            super(topicId, "topicid");
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDesc() {
            return desc;
        }

        public String getTopicId() {
            return origin;
        }

        public String getQurl() {
            return qurl;
        }

        public String getTitle() {
            return title;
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
    }

    public interface OnTopicItemClickListener {
        public void onTopicItemClick(int postion, ViewModel topicInfo);
    }
}

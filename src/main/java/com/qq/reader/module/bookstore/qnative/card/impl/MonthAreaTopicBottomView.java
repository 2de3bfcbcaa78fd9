/*
 * Renders one of the smaller topic tiles that MonthAreaTopicView places in its left and right
 * slots: an image, a title and a description. Every constructor inflates the same layout into this
 * view. Data arrives through setViewData, which loads the image with the default loader config,
 * sets both texts and then hands the model to EventTrackAgent. The generic IComponentView entry
 * narrows the model to MonthAreaTopicView.ViewModel before binding.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class MonthAreaTopicBottomView extends HookLinearLayout implements IComponentView {


    public MonthAreaTopicBottomView(Context context) {
        super(context);
        initView(context);
    }

    public MonthAreaTopicBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MonthAreaTopicBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Passing this as the root attaches the layout's children directly, so the ViewHolder lookups
     * in setViewData search this view's own children.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.layout_month_area_topic_bottom, this);
    }

    /**
     * Entry point used through IComponentView; a model of any other type fails the cast with a
     * ClassCastException.
     */
    @Override
    public void setViewData(IComponentData viewModel) {
        setViewData((MonthAreaTopicView.ViewModel) viewModel);
    }

    /**
     * Children are looked up on every bind rather than cached, so this works however often the
     * tile is rebound.
     */
    public void setViewData(MonthAreaTopicView.ViewModel viewModel) {
        YWImageLoader.displayImageWithConfig((ImageView) ViewHolder.get(this, R.id.iv_left_topic_image),
                viewModel.getImageUrl(),
                YWImageOptionUtil.getInstance().defaultConfig());
        ((TextView) ViewHolder.get(this, R.id.tv_left_topic_title)).setText(viewModel.getTitle());
        ((TextView) ViewHolder.get(this, R.id.tv_left_topic_intro)).setText(viewModel.getDesc());
        EventTrackAgent.trackViewData(this, viewModel);
    }
}

/*
 * Relative layout that inflates a card layout holding a background image and, when given a
 * ViewModel, loads that model's image URL into it through YWImageLoader with the default options,
 * then reports the model to the event tracker. The nested ViewModel carries the image URL and a
 * tracking parameter, and adds that parameter under the key "cl" when the tracker collects its
 * data.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class BigPicTitleInnerTopView extends HookRelativeLayout implements IComponentView {
    private ImageView imageBackground;

    public BigPicTitleInnerTopView(Context context) {
        this(context, null);
    }

    private void findViews() {
        this.imageBackground = (ImageView) findViewById(R.id.iv_background);
    }

    @Override
    public void setViewData(IComponentData iComponentData) {
        // The cast is unchecked, so any IComponentData that is not a ViewModel throws
        // ClassCastException here.
        setViewData((ViewModel) iComponentData);
    }

    public BigPicTitleInnerTopView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setViewData(ViewModel viewModel) {
        ImageView imageView;
        // A null model or a missing background view skips the image load, but the tracker is still
        // called, so every call is tracked.
        if (viewModel == null || (imageView = this.imageBackground) == null) {
            EventTrackAgent.trackViewData(this, viewModel);
            return;
        }
        YWImageLoader.loadImage(imageView, viewModel.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
        EventTrackAgent.trackViewData(this, viewModel);
    }

    public BigPicTitleInnerTopView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Every constructor ends here; the layout is attached to this view first, so findViews can
        // then locate iv_background among its children.
        LayoutInflater.from(context).inflate(R.layout.qr_card_layout_bigpic_title_inner_top_view, this, true);
        findViews();
    }

    public static class ViewModel extends BaseItemModel {
        private String imageUrl;
        private String trackParam;

        public ViewModel(String origin, String dataTag) {
            super(origin, dataTag);
        }

        @Override
        public void collect(DataSet dataSet) {
            super.collect(dataSet);
            // Added after the base class's entries, so this key is present on every collect.
            dataSet.put("cl", this.trackParam);
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public void setTrackParam(String trackParam) {
            this.trackParam = trackParam;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}

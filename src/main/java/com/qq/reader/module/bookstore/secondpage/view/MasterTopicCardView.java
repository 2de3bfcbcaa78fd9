/*
 * A frame layout for a topic card with a title bar, an introduction and an image. Each constructor
 * inflates the same layout into this view. Binding casts generic data to the nested ViewModel,
 * fills the title component from the main and sub titles, sets the introduction, starts loading
 * the image and records a view-exposure event.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class MasterTopicCardView extends HookFrameLayout implements IComponentView {

    public MasterTopicCardView(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public MasterTopicCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public MasterTopicCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context cxt) {
        // Attaching the layout here lets the later cached lookups find the title, introduction and
        // image views by id.
        View.inflate(cxt, R.layout.master_topic_model_view, this);
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((ViewModel) data);
    }

    public void setViewData(ViewModel viewModel) {
        CardTitle cardTitle = (CardTitle) ViewHolder.findCachedView(this, R.id.title);
        // Titles that were never set on the model reach the title component as null.
        cardTitle.setCardTitle(0, viewModel.mainTitle, viewModel.subTitle, null);
        TextView introduction = (TextView) ViewHolder.findCachedView(this, R.id.master_introduction);
        introduction.setText(viewModel.introduction);
        ImageView imageView = (ImageView) ViewHolder.findCachedView(this, R.id.master_img);
        // The load starts asynchronously, and tracking below runs without waiting for it.
        YWImageLoader.loadImage(imageView, viewModel.imageUrl, YWImageOptionUtil.getInstance().defaultConfig());

        EventTrackAgent.trackViewData(this, viewModel);
    }

    /**
     * A data holder filled through setters before binding. String fields stay null until set, so
     * an unconfigured model binds null text and a null image URL.
     */
    public static class ViewModel extends BaseItemModel {


        private int rank;
        private String mainTitle;
        private String subTitle;
        private String extraInfo;//额外数据
        private String introduction;
        private String imageUrl;
        private String moreLink;


        public ViewModel(String id, String type) {
            super(id, type);
        }

        /**
         * The link is not read by this view and can only be read outside the model through this
         * getter.
         */
        public String getMoreLink() {
            return moreLink;
        }

        public void setImageUrl(String url) {
            this.imageUrl = url;
        }

        public void setIntroduction(String intro) {
            this.introduction = intro;
        }

        public void setMoreLink(String link) {
            this.moreLink = link;
        }

        public void setExtraInfo(String extra) {
            this.extraInfo = extra;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }
    }
}

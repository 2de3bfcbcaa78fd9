/*
 * A variant of the right-cover book row that inflates a layout without a description line and
 * binds only the title, tags, cover and bottom components. Its constructors call the parent
 * constructors, which invoke the overridden inflateLayout, so this layout is used instead of the
 * parent's. componentIds and container are inherited, and their ids must exist in this layout too.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookcomponent.IBookComponent;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

/**
 * 图文横向布局
 *
 */
public class HorBookItemRightCoverViewStyle2 extends HorBookItemRightCoverView {
    public HorBookItemRightCoverViewStyle2(Context context) {
        super(context);
    }

    public HorBookItemRightCoverViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorBookItemRightCoverViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(Context context) {
        // Runs inside the parent constructor, so it may use only its parameter and state set by
        // the parent.
        LayoutInflater.from(context).inflate(R.layout.single_book_info_item_right_cover, this, true);
        // Uses the same container id as the parent, so setLocation works unchanged.
        container = findViewById(com.xx.pay.R.id.container);
    }


    /**
     * Same binding as the parent, minus the description view.
     */
    @Override
    public void setViewData(SingleBookModel data) {
        TextView tvTitle = (TextView) ViewHolder.findCachedView(this, R.id.tv_title);
        ImageView ivCover = (ImageView) ViewHolder.findCachedView(this, R.id.iv_book_cover);
        TextView tag = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        TextView rankTag = (TextView) ViewHolder.findCachedView(this, R.id.iv_book_rankTag);


        //设置标题
        tvTitle.setText(data.subtitle);

        // position drives the book tag and json drives the rank tag, as in the parent.
        Utility.BookTagUtils.showTag(tag, data.position);
        Utility.BookRankTagUtils.showRankTag(rankTag, data.json);


        //设置封面图
        if (!TextUtils.isEmpty(data.text)) {
            // A null cover view skips the image load; empty text keeps the old image.
            if (ivCover != null)
                YWImageLoader.displayImageWithConfig(ivCover, data.text, YWImageOptionUtil.getInstance().defaultConfig());
        }

        BaseBookComponentModel bottomComponent = data.getBottomComponent();
        if (bottomComponent != null) {
            int type = bottomComponent.type;
            // Shows each component whose applyStyle accepts the type and hides the rest; with no
            // bottom component, visibility is left as it was.
            for (int id : componentIds) {
                IBookComponent iBookComponent = (IBookComponent) ViewHolder.findCachedView(this, id);
                if (iBookComponent.applyStyle(type)) {
                    iBookComponent.setVisibility(View.VISIBLE);
                    iBookComponent.setData(bottomComponent);
                } else {
                    iBookComponent.setVisibility(View.GONE);
                }

            }

        }

        // Reports the bound model for statistics after binding.
        EventTrackAgent.trackViewData(this, data);
    }
}

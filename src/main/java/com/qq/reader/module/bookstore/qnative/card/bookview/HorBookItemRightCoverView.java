/*
 * Displays one book as a row with its cover, title, description, tags and a bottom component area,
 * inflated in every constructor. setViewData copies fields from a SingleBookModel into child views
 * and loads the cover image. It shows only those bottom component views whose applyStyle accepts
 * the model's bottom component type. Subclasses change the layout by overriding inflateLayout,
 * which the constructors call, and must keep the ids that setViewData looks up. setLocation moves
 * the 10dp horizontal gap from one side to the other.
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
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

public class HorBookItemRightCoverView extends HookLinearLayout implements IComponentView {
    /**
     * Candidate bottom component views; each must implement IBookComponent, since setViewData
     * casts every one of them.
     */
    protected int[] componentIds = new int[]{R.id.bottom_common, R.id.bottom_two_right_text
            , R.id.bottom_button};

    /**
     * Padding target for setLocation, set by inflateLayout.
     */
    protected View container;

    public HorBookItemRightCoverView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public HorBookItemRightCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public HorBookItemRightCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.single_book_info_item_right_bottom_cover, this, true);
        container = findViewById(com.xx.pay.R.id.container);
    }


    /**
     * 值为 0 时右侧留出间距，否则左侧留出间距
     */
    public void setLocation(int location) {
        if (location == 0) {
            // Top and bottom padding are read back, so only the horizontal sides change.
            container.setPadding(0, container.getPaddingTop(), YWCommonUtil.dpToPx(10f), container.getPaddingBottom());
        } else {
            container.setPadding(YWCommonUtil.dpToPx(10f), container.getPaddingTop(), 0, container.getPaddingBottom());
        }

    }


    @Override
    public void setViewData(IComponentData data) {
        // The cast requires a SingleBookModel; any other IComponentData throws ClassCastException.
        setViewData((SingleBookModel) data);
    }


    public void setViewData(SingleBookModel data) {
        TextView tvTitle = (TextView) ViewHolder.findCachedView(this, R.id.tv_title);
        TextView tvDesc = (TextView) ViewHolder.findCachedView(this, R.id.tv_desc);
        ImageView ivCover = (ImageView) ViewHolder.findCachedView(this, R.id.iv_book_cover);
        TextView tag = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        TextView rankTag = (TextView) ViewHolder.findCachedView(this, R.id.iv_book_rankTag);

        //设置标题/正文
        tvTitle.setText(data.subtitle);
        // The model's title goes to the description view, while its subtitle is shown as the
        // title.
        tvDesc.setText(data.getTitle());

        Utility.BookTagUtils.showTag(tag, data.position);
        Utility.BookRankTagUtils.showRankTag(rankTag, data.json);


        //设置封面图
        if (!TextUtils.isEmpty(data.text)) {
            // With empty text the cover is not reloaded and keeps its previous image.
            if (ivCover != null)
                YWImageLoader.displayImageWithConfig(ivCover, data.text, YWImageOptionUtil.getInstance().defaultConfig());
        }

        BaseBookComponentModel bottomComponent = data.getBottomComponent();
        // Without a bottom component, the component views keep their previous visibility and data.
        if (bottomComponent != null) {
            int type = bottomComponent.type;
            for (int id : componentIds) {
                IBookComponent iBookComponent = (IBookComponent) ViewHolder.findCachedView(this, id);
                // Each accepting component is shown and bound, so more than one can appear if
                // several accept the same type.
                if (iBookComponent.applyStyle(type)) {
                    iBookComponent.setVisibility(View.VISIBLE);
                    iBookComponent.setData(bottomComponent);
                } else {
                    iBookComponent.setVisibility(View.GONE);
                }

            }

        }

        // Reports the bound model to the statistics layer after all fields are set.
        EventTrackAgent.trackViewData(this, data);
    }
}

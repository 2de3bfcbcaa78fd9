/*
 * List row that shows a book's subtitle after a rank number, coloring ranks one to three
 * individually and every later rank alike, and hands the bound model to event tracking.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.SimpleVerticalBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

public class FeedVerticalSimpleItemView extends HookConstraintLayout implements IComponentView {



    /**
     * Colors for the first, second and third rank, then one shared color for every later rank.
     */
    private final int[] rankColors = new int[]{
            R.color.common_color_red500 ,
            R.color.common_color_orange400,
            R.color.common_color_yellow700,
            R.color.common_color_gray400};

    public FeedVerticalSimpleItemView(Context context) {
        this(context, null);
    }

    public FeedVerticalSimpleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedVerticalSimpleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(com.xx.reader.R.layout.layout_feed_simple_item, this, true);
        // Lets child views draw outside this layout's bounds.
        setClipChildren(false);
    }


    /**
     * Looks up the name and rank views, fills them from the model and passes the model with this
     * view to EventTrackAgent; the model must not be null.
     */
    public void setViewData(SimpleVerticalBookModel model){

        TextView tvName = ViewHolder.findCachedView(FeedVerticalSimpleItemView.this, com.xx.reader.R.id.tv_book_name);
        TextView indexView = ViewHolder.findCachedView(FeedVerticalSimpleItemView.this, com.xx.reader.R.id.iv_rank_index);
        bindRankIndex(indexView, model.index);
        tvName.setText(model.subtitle);

        EventTrackAgent.trackViewData(FeedVerticalSimpleItemView.this, model);
    }





    /**
     * index is zero-based: 0 shows "1." in the first color, while 5 shows "6." in the last. A
     * missing rank view skips all formatting.
     */
    private void bindRankIndex(TextView indexView, int index){

        if(indexView == null) return;

        indexView.setVisibility(VISIBLE);
        indexView.setTypeface(Utility.getTypeface("100", true));
        indexView.setText((index + 1) + ".");
        // 前三名各用一种颜色，其余统一用最后一种
        if (index < 3) {
            indexView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), rankColors[index]));
        } else {
            indexView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), rankColors[3]));
        }

    }

    /**
     * Entry point for generic components; data that is not a SimpleVerticalBookModel throws
     * ClassCastException at the cast.
     */
    @Override
    public void setViewData(IComponentData baseModel) {
        setViewData((SimpleVerticalBookModel)baseModel);
    }
}

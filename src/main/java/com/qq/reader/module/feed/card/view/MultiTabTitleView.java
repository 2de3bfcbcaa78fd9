/*
 * A selectable tab title: inflates a layout holding one TextView, fills it from a SingleTabModel,
 * and lets callers switch it between a selected style (gray900, class 4 size, bold) and an
 * unselected style (gray400, class 3 size, normal). Every constructor runs initView, so titleView
 * is looked up before setSelected or setViewData can touch it; both still null-check it. Binding
 * through IComponentView casts and delegates to the typed overload, which reports the model to
 * EventTrackAgent after setting the text.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.module.feed.multitab.model.SingleTabModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

public class MultiTabTitleView extends HookLinearLayout implements IComponentView {
    private TextView titleView;

    public MultiTabTitleView(Context context) {
        super(context);
        initView(context);
    }

    public MultiTabTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiTabTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Protected so a subclass can change the inflation, but the result must still contain a
     * TextView with id multi_tab_title or titleView stays null and both styling and text binding
     * do nothing.
     */
    protected void initView(Context context) {
        View.inflate(context, R.layout.qr_view_layout_muti_tab_title, this);
        titleView = findViewById(R.id.multi_tab_title);
    }

    @Override
    public void setSelected(boolean selected) {
        if (titleView != null) {
            if (selected) {
                titleView.setTextColor(getContext().getResources().getColor(com.xx.pay.R.color.common_color_gray900));
                // getDimensionPixelOffset already returns whole pixels, so the size is applied in
                // COMPLEX_UNIT_PX to keep it from being scaled a second time.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_4));
                titleView.setTypeface(null, Typeface.BOLD);
            } else {
                titleView.setTextColor(getContext().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_3));
                titleView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    public void setTextStyle(Typeface typeface) {
        if (titleView != null) {
            titleView.setTypeface(typeface);
        }
    }

    @Override
    public void setViewData(IComponentData model) {
        // A null model passes the cast and reaches the null branch of the overload; a model of any
        // other type throws ClassCastException here.
        setViewData((SingleTabModel) model);
    }

    public void setViewData(SingleTabModel singleTabModel) {
        if (singleTabModel == null) {
            // The tracking call runs even for a null model, so the view is still reported when
            // nothing is bound.
            EventTrackAgent.trackViewData(this, singleTabModel);
            return;
        }

        if (titleView != null) {
            String finalTitle = TextUtils.isEmpty(singleTabModel.title) ? "" : singleTabModel.title;
            titleView.setText(finalTitle);
        }

        EventTrackAgent.trackViewData(this, singleTabModel);
    }
}

/*
 * Bottom row of a single-book card, with a left and a right text view inflated from a layout.
 * applyStyle accepts only styles 1, 2, 4 and 5 and recolors the right text for them. It remembers
 * the last applied style, so a repeat call does no work. setData fills both texts from a
 * SingleBookBottomModel and hides any view whose text is empty, and setTagTextColor overrides both
 * colors at once.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomModel;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单书组件底部信息
 */
public class SingleBookBottom extends HookRelativeLayout implements IBookComponent {

    /**
     * Style numbers that applyStyle accepts; filled once in the constructor.
     */
    private List<Integer> supportedStyles = new ArrayList<>();

    /**
     * -1 means no style has been applied yet, so the first supported applyStyle call always
     * recolors.
     */
    private int currentStyle = -1;

    public SingleBookBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleBookBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_left_cover_book_bottom, this, true);

        supportedStyles.add(1);
        supportedStyles.add(2);
        supportedStyles.add(4);
        supportedStyles.add(5);
    }

    /**
     * Only the right text's color changes: 2 is blue, 5 orange and 4 red. Any other value is gray,
     * and from applyStyle that can only be style 1.
     */
    private void setDifStyle(int style) {
        TextView rightTv = ViewHolder.findCachedView(this, R.id.tv_right);
        if (style == 2) {
            rightTv.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_blue500));
        } else if (style == 5) {
            rightTv.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_orange500));
        } else if (style == 4) {
            rightTv.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_red500));
        } else {
            rightTv.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray400));
        }
    }

    @Override
    public boolean applyStyle(int style) {
        // The early return skips recoloring. Because setTagTextColor does not reset currentStyle,
        // colors set there stay when the same style is applied again.
        if (currentStyle == style) {
            return true;
        }
        if (supportedStyles.contains(style)) {
            setDifStyle(style);
            currentStyle = style;
            return true;
        }
        // An unsupported style leaves both the colors and currentStyle unchanged.
        return false;
    }

    @Override
    public void setData(BaseBookComponentModel model) {
        // Models of any other type are ignored, leaving the previous text and visibility in place.
        if (model instanceof SingleBookBottomModel) {
            SingleBookBottomModel bottomModel = (SingleBookBottomModel) model;
            TextView leftText = ViewHolder.findCachedView(this, R.id.tv_left);
            TextView rightText = ViewHolder.findCachedView(this, R.id.tv_right);
            if (TextUtils.isEmpty(bottomModel.leftText)) {
                leftText.setVisibility(View.GONE);
            } else {
                leftText.setVisibility(View.VISIBLE);
                leftText.setText(bottomModel.leftText);
            }

            if (TextUtils.isEmpty(bottomModel.rightText)) {
                rightText.setVisibility(View.GONE);
            } else {
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(bottomModel.rightText);
            }
        }
    }

    @Override
    public void setTagTextColor(int color) {
        TextView rightText = ViewHolder.findCachedView(this, R.id.tv_right);
        TextView leftText = ViewHolder.findCachedView(this, R.id.tv_left);

        if(rightText != null) {
            rightText.setTextColor(color);
        }

        if(leftText != null) {
            leftText.setTextColor(color);
        }
    }
}

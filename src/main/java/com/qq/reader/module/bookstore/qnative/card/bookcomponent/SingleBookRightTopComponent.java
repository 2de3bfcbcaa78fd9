/*
 * Score text at the top right of a single-book card, inflated into this layout. applyStyle accepts
 * only style 11, which turns the score orange, and caches the accepted style so a repeat call
 * skips the recoloring. setData shows or hides the score from a SingleBookRightTopModel.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookRightTopModel;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class SingleBookRightTopComponent extends HookRelativeLayout implements IBookComponent {
    /**
     * Styles that applyStyle accepts; the constructor adds 11 as the only entry.
     */
    private List<Integer> styleIds = new ArrayList<>();
    /**
     * Stays -1 until a style is accepted. After that, a repeat of the same style returns true at
     * once.
     */
    private int currentStyle = -1;

    public SingleBookRightTopComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleBookRightTopComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_left_cover_book_right_top_score, this, true);
        styleIds.add(11);
    }

    private void setDifStyle(int style) {
        TextView textView = ViewHolder.findCachedView(this, R.id.tv_score);
        if (style == 11) {
            textView.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_orange500));
        }
    }

    @Override
    public boolean applyStyle(int style) {
        if (currentStyle == style) {
            return true;
        }
        if (styleIds.contains(style)) {
            setDifStyle(style);
            currentStyle = style;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setData(BaseBookComponentModel bookComponentModel) {
        if (bookComponentModel instanceof SingleBookRightTopModel) {
            SingleBookRightTopModel tempModel = (SingleBookRightTopModel) bookComponentModel;
            TextView rightTv = ViewHolder.findCachedView(this, R.id.tv_score);
            // Empty or null text hides the score view. Any model type other than
            // SingleBookRightTopModel leaves the view unchanged.
            if (TextUtils.isEmpty(tempModel.getText())) {
                rightTv.setVisibility(GONE);
            } else {
                rightTv.setVisibility(VISIBLE);
                rightTv.setText(tempModel.getText());
            }
        }
    }

    /**
     * Tag color requests are ignored; the score color comes only from applyStyle.
     */
    @Override
    public void setTagTextColor(int color) {

    }
}

/*
 * Bottom strip of a video single-book card with two text views. applyStyle accepts styles 1, 2, 4
 * and 5 and recolors the tv_right view to match. It caches the accepted style, so repeating that
 * style does nothing. setData fills both views from a SingleBookBottomModel and ignores other
 * model types.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomModel;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSingleBookBottom extends HookRelativeLayout implements IBookComponent {
    private List<Integer> styleIds = new ArrayList<>();
    private int currentStyle = -1;

    public VideoSingleBookBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSingleBookBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_video_left_cover_book_bottom, this, true);
        // Styles that applyStyle accepts. Any other style returns false, so the caller can hide
        // this view.
        styleIds.add(1);
        styleIds.add(2);
        styleIds.add(4);
        styleIds.add(5);
    }

    /**
     * 设置右侧文本的颜色
     *
     * @param style
     */
    private void setDifStyle(int style) {
        TextView tagText = ViewHolder.findCachedView(this, R.id.tv_right);
        // Style 2 gives gold, 5 orange and 4 red. The remaining accepted style, which can only be
        // 1, gives gray.
        if (style == 2) {
            tagText.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gold500));
        } else if (style == 5) {
            tagText.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_orange500));
        } else if (style == 4) {
            tagText.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_red500));
        } else {
            tagText.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray400));
        }
    }

    /**
     * 让自己具有处理类型 N 的能力
     *
     * @param style 样式代码
     * @return 是否成功应用了样式
     */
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
        if (bookComponentModel instanceof SingleBookBottomModel) {
            SingleBookBottomModel tempModel = (SingleBookBottomModel) bookComponentModel;
            // The model's rightText goes into the tv_left view and its leftText into tv_right. The
            // color from applyStyle therefore falls on the leftText.
            TextView rightTv = ViewHolder.findCachedView(this, R.id.tv_left);
            TextView leftTv = ViewHolder.findCachedView(this, R.id.tv_right);
            // Each view is hidden when its text is empty or null, and shown with that text
            // otherwise. A rebind with empty text therefore removes an earlier value from view.
            if (TextUtils.isEmpty(tempModel.rightText)) {
                rightTv.setVisibility(GONE);
            } else {
                rightTv.setVisibility(VISIBLE);
                rightTv.setText(tempModel.rightText);
            }
            if (TextUtils.isEmpty(tempModel.leftText)) {
                leftTv.setVisibility(GONE);
            } else {
                leftTv.setVisibility(VISIBLE);
                leftTv.setText(tempModel.leftText);
            }
        }
    }

    /**
     * Tag color requests are ignored; only applyStyle recolors.
     */
    @Override
    public void setTagTextColor(int color) {

    }
}

/*
 * Bottom row of a single-book card with a left text and two right-hand tags; the three views are
 * looked up once in the constructor and kept in fields. applyStyle accepts styles 3, 8, 9 and 10,
 * and setDifStyle then sets the strike-through, colors, backgrounds, margins and padding of the
 * two tags for that style. The last applied style is cached, so repeating it does nothing. setData
 * shows each tag only when its text is non-empty, and setTagTextColor overrides all three colors.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomTwoRightTextModel;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单书组件底部信息（右侧两个文本标签）
 */
public class SingleBookBottomTwoRightText extends HookRelativeLayout implements IBookComponent {
    /**
     * Style numbers this view accepts; filled in the constructor.
     */
    private final List<Integer> supportedStyles = new ArrayList<>();

    /**
     * -1 means no style has been applied yet.
     */
    private int currentStyle = -1;
    protected TextView rightText1;
    TextView rightText2;
    TextView leftText;

    public SingleBookBottomTwoRightText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qr_single_book_bottom_two_right_text, this, true);

        supportedStyles.add(3);
        supportedStyles.add(8);
        supportedStyles.add(9);
        supportedStyles.add(10);
        // The views are cached right after inflation so setDifStyle, setData and setTagTextColor
        // can use the fields directly. They only exist once the inflate call above has run.
        rightText1 = ViewHolder.findCachedView(this, R.id.tv_right1);
        rightText2 = ViewHolder.findCachedView(this, R.id.tv_right2);
        leftText = ViewHolder.findCachedView(this, R.id.tv_left);
    }

    /**
     * Styles 3 and 10 show the first tag as a struck-through gray text next to a red second tag.
     * Style 3 uses no tag backgrounds, while 10 gives the second tag a discount background with
     * padding. Style 9 matches 10 but adds no strike-through, and style 8 gives both tags the same
     * gray color and gray background. Any other value changes nothing.
     */
    private void setDifStyle(int style) {
        if (style == 3) {
            // OR-ing keeps the paint's existing flags and adds strike-through on top.
            rightText1.getPaint().setFlags(rightText1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            rightText1.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            rightText2.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_red500));
            rightText1.setBackground(null);
            rightText2.setBackground(null);
            LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rightText1.getLayoutParams();
            layoutParams1.bottomMargin = YWCommonUtil.dpToPx(2);
            layoutParams1.topMargin = YWCommonUtil.dpToPx(0);
            layoutParams1.rightMargin = YWCommonUtil.dpToPx(4);
            rightText1.setPadding(0, 0, 0, 0);
            LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rightText2.getLayoutParams();
            layoutParams2.bottomMargin = YWCommonUtil.dpToPx(2);
            layoutParams2.topMargin = YWCommonUtil.dpToPx(0);
            layoutParams2.rightMargin = YWCommonUtil.dpToPx(0);
            rightText2.setPadding(0, 0, 0, 0);
        } else if (style == 8) {
            //标签1与标签2颜色相同
            rightText1.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            rightText1.setPadding(YWCommonUtil.dpToPx(6), YWCommonUtil.dpToPx(4), YWCommonUtil.dpToPx(6), YWCommonUtil.dpToPx(4));
            rightText1.setBackground(getResources().getDrawable(R.drawable.bg_tag_gray_single_book));
            rightText2.setPadding(YWCommonUtil.dpToPx(6), YWCommonUtil.dpToPx(4), YWCommonUtil.dpToPx(6), YWCommonUtil.dpToPx(4));
            rightText2.setBackground(getResources().getDrawable(R.drawable.bg_tag_gray_single_book));
            rightText1.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray500));
            rightText2.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray500));
            LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rightText1.getLayoutParams();
            layoutParams1.bottomMargin = YWCommonUtil.dpToPx(0);
            layoutParams1.topMargin = YWCommonUtil.dpToPx(0);
            layoutParams1.rightMargin = YWCommonUtil.dpToPx(4);
            // This second padding call overrides the 6dp by 4dp call above, so the first tag ends
            // with 5dp horizontal and 3dp vertical padding. The same holds for the second tag
            // below.
            rightText1.setPadding(YWCommonUtil.dpToPx(5), YWCommonUtil.dpToPx(3), YWCommonUtil.dpToPx(5), YWCommonUtil.dpToPx(3));
            LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rightText2.getLayoutParams();
            layoutParams2.bottomMargin = YWCommonUtil.dpToPx(0);
            layoutParams2.topMargin = YWCommonUtil.dpToPx(0);
            layoutParams2.rightMargin = YWCommonUtil.dpToPx(0);
            rightText2.setPadding(YWCommonUtil.dpToPx(5), YWCommonUtil.dpToPx(3), YWCommonUtil.dpToPx(5), YWCommonUtil.dpToPx(3));
        } else if (style == 9) {
            rightText1.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            rightText2.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_red500));
            rightText1.setBackground(null);
            rightText2.setBackground(getResources().getDrawable(R.drawable.bg_tag_discount_info));
            LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rightText1.getLayoutParams();
            layoutParams1.bottomMargin = YWCommonUtil.dpToPx(2);
            layoutParams1.topMargin = YWCommonUtil.dpToPx(0);
            layoutParams1.rightMargin = YWCommonUtil.dpToPx(4);
            rightText1.setPadding(0, 0, 0, 0);
            LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rightText2.getLayoutParams();
            layoutParams2.bottomMargin = YWCommonUtil.dpToPx(0);
            layoutParams2.topMargin = YWCommonUtil.dpToPx(0);
            layoutParams2.rightMargin = YWCommonUtil.dpToPx(0);
            rightText2.setPadding(YWCommonUtil.dpToPx(5), YWCommonUtil.dpToPx(3), YWCommonUtil.dpToPx(5), YWCommonUtil.dpToPx(3));
        } else if (style == 10) {
            rightText1.getPaint().setFlags(rightText1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            rightText1.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            rightText2.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_red500));
            rightText1.setBackground(null);
            rightText2.setBackground(getResources().getDrawable(R.drawable.bg_tag_discount_info));
            LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rightText1.getLayoutParams();
            layoutParams1.bottomMargin = YWCommonUtil.dpToPx(2);
            layoutParams1.topMargin = YWCommonUtil.dpToPx(0);
            layoutParams1.rightMargin = YWCommonUtil.dpToPx(4);
            rightText1.setPadding(0, 0, 0, 0);
            LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rightText2.getLayoutParams();
            layoutParams2.bottomMargin = YWCommonUtil.dpToPx(0);
            layoutParams2.topMargin = YWCommonUtil.dpToPx(0);
            layoutParams2.rightMargin = YWCommonUtil.dpToPx(0);
            rightText2.setPadding(YWCommonUtil.dpToPx(5), YWCommonUtil.dpToPx(3), YWCommonUtil.dpToPx(5), YWCommonUtil.dpToPx(3));
        }
    }

    @Override
    public boolean applyStyle(int style) {
        // The cached style skips setDifStyle entirely. setTagTextColor does not reset
        // currentStyle, so colors set there survive a repeat of the same style.
        if (currentStyle == style) {
            return true;
        }
        if (supportedStyles.contains(style)) {
            setDifStyle(style);
            currentStyle = style;
            return true;
        }
        // An unsupported style leaves the view and currentStyle as they were.
        return false;
    }

    @Override
    public void setData(BaseBookComponentModel model) {
        // Other model types are ignored.
        if (model instanceof SingleBookBottomTwoRightTextModel) {
            SingleBookBottomTwoRightTextModel baseBookComponentModel = (SingleBookBottomTwoRightTextModel) model;
            // An empty or null text hides its tag with GONE. For example, a first text of "" and a
            // second of "5.99" shows only the second tag.
            if (TextUtils.isEmpty(baseBookComponentModel.getFirstRightText())) {
                rightText1.setVisibility(View.GONE);
            } else {
                rightText1.setVisibility(View.VISIBLE);
                rightText1.setText(baseBookComponentModel.getFirstRightText());
            }
            if (TextUtils.isEmpty(baseBookComponentModel.getSecondRightText())) {
                rightText2.setVisibility(GONE);
            } else {
                rightText2.setVisibility(View.VISIBLE);
                rightText2.setText(baseBookComponentModel.getSecondRightText());
            }
            // The left view is never hidden and takes the model's getRightText value, so an empty
            // value leaves it blank rather than gone.
            leftText.setText(baseBookComponentModel.getRightText());
        }
    }

    @Override
    public void setTagTextColor(int color) {
        // The null checks guard the cached fields; the color overrides all three views without
        // changing currentStyle.
        if(rightText1 != null) {
            rightText1.setTextColor(color);
        }

        if(rightText2 != null) {
            rightText2.setTextColor(color);
        }

        if(leftText != null) {
            leftText.setTextColor(color);
        }
    }
}

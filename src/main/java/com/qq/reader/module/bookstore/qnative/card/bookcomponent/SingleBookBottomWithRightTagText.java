/*
 * Bottom strip of a single-book card. It reuses the parent's two right-hand texts and swaps the
 * parent's left text for a dynamic message view. Which of these show depends on an A/B test value
 * that is read once at construction. applyStyle must first accept style 12, which restyles the
 * right texts as small gray tags. setData then binds only a
 * SingleBookBottomWithRightTagLeftTextModel, following the test value.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qq.reader.common.abtest.ABTestWrapper;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithRightTagLeftTextModel;
import com.qq.reader.module.bookstore.qnative.card.tagview.LeftMessageTextView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class SingleBookBottomWithRightTagText extends SingleBookBottomTwoRightText implements IBookComponent {

    /**
     * Last style accepted by applyStyle. It stays -1 until one is accepted, so a call with -1
     * returns true without restyling.
     */
    private int styleKey = -1;

    /**
     * Test bucket from "materiel_test", defaulting to "0". setData handles "0", "1" and "2".
     */
    private String abTestValue = "0";

    private LeftMessageTextView leftTagView;

    private BaseBookComponentModel model;

    public SingleBookBottomWithRightTagText(Context context, AttributeSet attrs) {
        super(context, attrs);

        abTestValue = ABTestWrapper.getInstance().getValue("materiel_test", "0");
        // The dynamic tag view replaces the plain left text. setData hides it again when the model
        // has no message text.
        leftText.setVisibility(GONE);
        leftTagView = ViewHolder.findCachedView(this, R.id.tv_left_dynamic);
        leftTagView.setVisibility(VISIBLE);
        QRLogger.log("morgan*materielTestValue*" + abTestValue);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setTagStyle() {
        // setFlags replaces the whole flag set, so anti-aliasing becomes the only paint flag on
        // the first tag.
        rightText1.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        rightText1.setBackground(getResources().getDrawable(R.drawable.bg_tag_gray_single_book));
        rightText2.setBackground(getResources().getDrawable(R.drawable.bg_tag_gray_single_book));
        rightText1.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray500));
        rightText2.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray500));
        RelativeLayout.LayoutParams rightText1LayoutParams = (RelativeLayout.LayoutParams) rightText1.getLayoutParams();
        rightText1LayoutParams.bottomMargin = YWCommonUtil.dpToPx(0);
        rightText1LayoutParams.topMargin = YWCommonUtil.dpToPx(0);
        // Only the first tag gets a 4 dp right margin, which spaces it from the second tag. Both
        // tags get 5 dp horizontal and 3 dp vertical padding.
        rightText1LayoutParams.rightMargin = YWCommonUtil.dpToPx(4);
        rightText1.setPadding(YWCommonUtil.dpToPx(5),
                YWCommonUtil.dpToPx(3),
                YWCommonUtil.dpToPx(5),
                YWCommonUtil.dpToPx(3));
        RelativeLayout.LayoutParams rightText2LayoutParams = (RelativeLayout.LayoutParams) rightText2.getLayoutParams();
        rightText2LayoutParams.bottomMargin = YWCommonUtil.dpToPx(0);
        rightText2LayoutParams.topMargin = YWCommonUtil.dpToPx(0);
        rightText2LayoutParams.rightMargin = YWCommonUtil.dpToPx(0);
        rightText2.setPadding(YWCommonUtil.dpToPx(5),
                YWCommonUtil.dpToPx(3),
                YWCommonUtil.dpToPx(5),
                YWCommonUtil.dpToPx(3));
    }

    /**
     * Single-tag binding: the first tag is always hidden, and the model's first right text goes
     * into the second tag. For example, first text "A" shows "A" in the second tag, while an empty
     * first text hides both tags.
     */
    private void bindLeftText(SingleBookBottomWithRightTagLeftTextModel model) {
        rightText1.setVisibility(GONE);
        if (TextUtils.isEmpty(model.getFirstRightText())) {
            rightText2.setVisibility(GONE);
        }else{
            rightText2.setVisibility(VISIBLE);
            rightText2.setText(model.getFirstRightText());
        }
    }

    /**
     * 让自己具有处理类型十二的能力
     *
     * @param style 样式代码
     * @return 是否成功应用了样式
     */
    @Override
    public boolean applyStyle(int style) {
        if (this.styleKey == style) {
            return true;
        }
        // Style 12 is the only style accepted. The tag styling runs once and is skipped on later
        // calls with the same style.
        if (style == 12) {
            setTagStyle();
            styleKey = style;
            return true;
        }
        return false;
    }

    @Override
    public void setData(BaseBookComponentModel bookComponentModel) {
        if (!(bookComponentModel instanceof SingleBookBottomWithRightTagLeftTextModel)) {
            return;
        }
        model = (SingleBookBottomWithRightTagLeftTextModel) bookComponentModel;
        SingleBookBottomWithRightTagLeftTextModel tempModel = (SingleBookBottomWithRightTagLeftTextModel) bookComponentModel;
        switch (abTestValue) {
            case "0":
                // The two-tag layout needs both texts. If either is empty, the single-tag path
                // runs: first "A" with second "" shows "A" alone, and first "" with second "B"
                // shows nothing.
                if(TextUtils.isEmpty(tempModel.getSecondRightText()) ||
                TextUtils.isEmpty(tempModel.getFirstRightText())){
                    bindLeftText(tempModel);
                    break;
                }
                rightText1.setVisibility(VISIBLE);
                rightText1.setText(tempModel.getFirstRightText());
                rightText2.setVisibility(VISIBLE);
                rightText2.setText(tempModel.getSecondRightText());
                break;
            case "1":
                rightText1.setVisibility(GONE);
                rightText2.setVisibility(GONE);
                break;
            case "2":
                bindLeftText(tempModel);
                break;
            // Other bucket values leave the tags as the previous binding set them.
            default:
                break;
        }
        // Runs for every bucket. The message view gets the whole model only when message text
        // exists, and is hidden otherwise.
        if(!TextUtils.isEmpty(tempModel.getMessageText())){
            leftTagView.setVisibility(VISIBLE);
            leftTagView.setTextList(tempModel);
        }else{
            leftTagView.setVisibility(GONE);
        }
    }
}

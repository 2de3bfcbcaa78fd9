/*
 * Bottom row of a single-book card with a buy button, discount text, a struck-through original
 * price and a progress bar, all found through ViewHolder.findCachedView inside this layout.
 * applyStyle accepts only styles 6 and 7, and both just add strike-through to the original price.
 * setData fills every part from a SingleBookBottomWithButtonModel, hiding parts whose value is
 * empty or negative, and then applies the button's state styling. Clicks on the buy button are
 * wired together with a statistics binding.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithButtonModel;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

/**
 * 单书组件底部信息，带按钮
 */
public class SingleBookBottomWithButton extends HookLinearLayout implements IBookComponent {

    /**
     * -1 until style 6 or 7 is applied; afterwards it holds the last accepted style.
     */
    private int currentStyle = -1;

    public SingleBookBottomWithButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_single_book_bottom_with_button, this, true);
        // Horizontal orientation with bottom gravity lines the children up along the bottom edge.
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);
    }


    private void applyOriginPriceStyle() {
        TextView originPriceTxt = ViewHolder.findCachedView(this, R.id.tv_origin_price);
        // setFlags replaces all paint flags with strike-through alone, so the next line adds
        // anti-aliasing back.
        originPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originPriceTxt.getPaint().setAntiAlias(true);
    }

    private void setBtnLeftDesc(String btnLeftDesc) {
        // Searches within this layout, so each component writes into its own description view.
        TextView tvBtnDesc = ViewHolder.findCachedView(this, R.id.tv_btn_left_desc);
        if (TextUtils.isEmpty(btnLeftDesc)) {
            tvBtnDesc.setVisibility(GONE);
        } else {
            tvBtnDesc.setText(btnLeftDesc);
            tvBtnDesc.setVisibility(VISIBLE);
        }
    }

    private void setBtnStyle(int style) {

        TextView btnTxtView = ViewHolder.findCachedView(this, R.id.tv_buy);
        // The button's look is picked from buttonState. 10 uses the buy background and is the only
        // state that also fixes the height, at 24dp. 11 and 12 switch to the remind and
        // remind-checked backgrounds, and 13 uses gold text on a gold background. Any other value
        // leaves the previous look.
        switch (style) {
            case 10:
                btnTxtView.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                btnTxtView.getLayoutParams().height = YWCommonUtil.dpToPx(24);
                btnTxtView.setBackgroundResource(R.drawable.limit_time_discount_buy_item_buy_btn_bg);
                break;
            case 11:
                btnTxtView.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                btnTxtView.setBackgroundResource(R.drawable.limit_time_discount_buy_item_remind_btn_bg);
                break;
            case 12:
                btnTxtView.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                btnTxtView.setBackgroundResource(R.drawable.limit_time_discount_buy_item_remind_checked_btn_bg);
                break;
            case 13:
                btnTxtView.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gold700));
                btnTxtView.setBackgroundResource(R.drawable.bg_r20_gold100);
                break;
        }
    }

    private void setDiscountDesc(SpannableString discountDesc) {
        TextView textView = ViewHolder.findCachedView(this, R.id.tv_discount_desc);
        if (!TextUtils.isEmpty(discountDesc)) {
            textView.setText(discountDesc);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }

    private void setOriginPrice(String originPrice) {
        TextView textView = ViewHolder.findCachedView(this, R.id.tv_origin_price);
        if (!TextUtils.isEmpty(originPrice)) {
            textView.setText(originPrice);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setProgress(int progress) {
        ProgressBar progressBar = ViewHolder.findCachedView(this, R.id.pb_buy_progress);
        // Zero counts as a value: 0 shows an empty bar, while -1 hides both the bar and its
        // container row.
        if (progress >= 0) {
            ViewHolder.findCachedView(this, R.id.ll_progress).setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(progress);
        } else {
            ViewHolder.findCachedView(this, R.id.ll_progress).setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }
    }

    private void setProgressDesc(String progressDesc) {
        TextView progressDescTxt = ViewHolder.findCachedView(this, R.id.tv_buy_state_desc);
        if (TextUtils.isEmpty(progressDesc)) {
            progressDescTxt.setVisibility(GONE);
        } else {
            progressDescTxt.setVisibility(VISIBLE);
            progressDescTxt.setText(progressDesc);
        }
    }

    @Override
    public boolean applyStyle(int style) {
        if (currentStyle == style) {
            return true;
        }
        // Styles 6 and 7 get the same treatment and differ only in the number stored in
        // currentStyle.
        switch (style) {
            case 6:
            case 7:
                applyOriginPriceStyle();
                currentStyle = style;
                return true;
        }
        return false;
    }

    @Override
    public void setData(BaseBookComponentModel model) {
        if (model instanceof SingleBookBottomWithButtonModel) {
            SingleBookBottomWithButtonModel dataModel = (SingleBookBottomWithButtonModel) model;
            TextView btnTxtView = ViewHolder.findCachedView(this, R.id.tv_buy);

            // The button is hidden when discount is empty, and its enabled state is only updated
            // while it is shown.
            if (TextUtils.isEmpty(dataModel.discount)) {
                btnTxtView.setVisibility(GONE);
            } else {
                btnTxtView.setVisibility(VISIBLE);
                btnTxtView.setText(dataModel.discount);
                btnTxtView.setEnabled(dataModel.enabled);
            }
            setDiscountDesc(dataModel.priceText);
            setOriginPrice(dataModel.originalPrice);
            // buttonIndex drives the progress bar, so a negative value hides the progress row.
            setProgress(dataModel.buttonIndex);

            setBtnLeftDesc(dataModel.buttonText);
            setProgressDesc(dataModel.tip);

            // A null listener leaves in place whatever listener an earlier setData set on the
            // button.
            if (null != dataModel.clickListener) {
                setOnRightButtonClickListener(dataModel.clickListener);
            }
            // Styling runs last and does not depend on visibility, so a hidden button still gets
            // its state styling.
            setBtnStyle(dataModel.buttonState);
        }
    }

    /**
     * Intentionally empty: this component ignores text color overrides.
     */
    @Override
    public void setTagTextColor(int color) {

    }

    /**
     * Attaches both the click listener and a DefaultItemStat statistics binding to the buy button;
     * a null listener is ignored.
     */
    public void setOnRightButtonClickListener(OnClickListener clickListener) {
        if (clickListener != null) {
            View btnView = ViewHolder.findCachedView(this, R.id.tv_buy);
            btnView.setOnClickListener(clickListener);
            StatisticsBinder.bindStatistical(btnView, new DefaultItemStat());
        }
    }
}

/*
 * Builds the content view of the voucher detail dialog and fills it from a VoucherDetail. The
 * constructor inflates the layout and caches every child view, so bindDetail can only run after
 * construction, and it writes into those cached views. bindDetail sets a highlighted count of
 * usable vouchers, the comment text, up to four voucher rows with dividers between them, and a
 * bottom line about other vouchers. Row text comes from the static span builders in
 * UserBalanceHelper. The caller takes the filled view from getDialogView and places it in a
 * dialog.
 */
package com.qq.reader.common.charge.voucher;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.common.charge.voucher.entity.VoucherDetail;
import com.qq.reader.common.charge.voucher.entity.VoucherItem;
import com.xx.pay.R;

import java.util.ArrayList;
import java.util.List;

public class ReaderVoucherDialogHelper {

    private Activity activity;
    private TextView currentAvailable, voucherComment;

    /**
     * Four fixed row slots matched by the a/b/c/d view ids: each slot has an amount text, a limit
     * text, a class label and a container.
     */
    private TextView firstAvailable, secondAvailable, thirdAvailable, fourthAvailable;
    private TextView firstLimit, secondLimit, thirdLimit, fourthLimit;
    private TextView firstClassLabel, secondClassLabel, thirdClassLabel, fourthClassLabel;
    private View firstContainer, secondContainer, thirdContainer, fourthContainer;
    /**
     * Dividers that stay visible only when a row after them is in use: firstLine needs at least
     * two rows, secondLine three, thirdLine four.
     */
    private View firstLine, secondLine, thirdLine;
    private TextView bottomArea;
    private ScrollView scrollView;
    private View dialogView;
    private VoucherDetail voucherDetail;

    public ReaderVoucherDialogHelper(Activity activity) {
        this.initViews(activity);
    }

    public View getDialogView() {
        return dialogView;
    }

    /**
     * 在不同数量的情况下调用
     */
    private void refreshLayout(int voucherSize) {
        scrollView.getLayoutParams();
        getContext().getResources().getDimensionPixelSize(R.dimen.common_dp_60);
        // Asks the scroll view to measure and lay out again once rows have been hidden or bound.
        scrollView.requestLayout();
    }

    public Context getContext(){
        return activity;
    }

    /**
     * Fills one row slot: the amount, narrowed to int, becomes a deduction text with a large
     * number, the limit is shown with its value highlighted, and the label is set as plain text.
     */
    private void bindItem(VoucherItem item, TextView price, TextView limit, TextView label){
        price.setText(UserBalanceHelper.buildDeductionText(activity,(int)item.getAmount()));
        limit.setText(UserBalanceHelper.buildLimitText(activity, item.getLimit()));
        label.setText(item.getLabel());
    }

    /**
     * Keeps the activity as the Context for resources and inflates without a parent, so whoever
     * shows the dialog attaches the view.
     */
    private void initViews(Activity activity) {
        this.activity = activity;
        dialogView = View.inflate(activity, com.xx.reader.R.layout.voucher_detail_dialog_layout, null);
        firstAvailable = (TextView) dialogView.findViewById(com.xx.reader.R.id.voucher_available_a);
        secondAvailable = (TextView) dialogView.findViewById(com.xx.reader.R.id.voucher_available_b);
        thirdAvailable = (TextView) dialogView.findViewById(com.xx.reader.R.id.voucher_available_c);
        fourthAvailable = (TextView) dialogView.findViewById(com.xx.reader.R.id.voucher_available_d);

        firstLimit = (TextView) dialogView.findViewById(com.xx.reader.R.id.voucher_limit_a);
        secondLimit = (TextView) dialogView.findViewById(com.xx.reader.R.id.voucher_limit_b);
        thirdLimit = (TextView) dialogView.findViewById(com.xx.reader.R.id.voucher_limit_c);
        fourthLimit = (TextView) dialogView.findViewById(com.xx.reader.R.id.voucher_limit_d);

        firstClassLabel = (TextView) dialogView.findViewById(com.xx.reader.R.id.tv_left_class_a);
        secondClassLabel = (TextView) dialogView.findViewById(com.xx.reader.R.id.tv_left_class_b);
        thirdClassLabel = (TextView) dialogView.findViewById(com.xx.reader.R.id.tv_left_class_c);
        fourthClassLabel = (TextView) dialogView.findViewById(com.xx.reader.R.id.tv_left_class_d);

        firstContainer = dialogView.findViewById(com.xx.reader.R.id.voucher_container_a);
        secondContainer = dialogView.findViewById(com.xx.reader.R.id.voucher_container_b);
        thirdContainer = dialogView.findViewById(com.xx.reader.R.id.voucher_container_c);
        fourthContainer = dialogView.findViewById(com.xx.reader.R.id.voucher_container_d);

        firstLine = dialogView.findViewById(com.xx.reader.R.id.line_a);
        secondLine = dialogView.findViewById(com.xx.reader.R.id.line_b);
        thirdLine = dialogView.findViewById(com.xx.reader.R.id.line_c);

        currentAvailable = (TextView) dialogView.findViewById(com.xx.reader.R.id.current_available);
        voucherComment = (TextView) dialogView.findViewById(com.xx.reader.R.id.tv_voucher_comment);
        scrollView = (ScrollView) dialogView.findViewById(com.xx.reader.R.id.scroll);
        bottomArea = (TextView) dialogView.findViewById(com.xx.reader.R.id.bottom_area);
    }

    /**
     * Call once per helper after construction. This method only hides unused views and never makes
     * any visible again, so a second bind with more items would leave rows hidden.
     */
    public void bindDetail(@NonNull VoucherDetail voucherDetail) {
        this.voucherDetail = voucherDetail;

        // The usable count is highlighted inside the formatted sentence. For example, 3 vouchers
        // gives the digit "3" at text_size_class_5 in blue500 and the rest at class_4 in gray900,
        // placed at the first spot where the count's digits appear in that sentence.
        String text = voucherDetail.usableVoucher + "";
        SpannableStringBuilder familyTextBuilder = UserBalanceHelper.buildSpannableText(
                text
                , String.format(getContext().getResources().getString(com.xx.reader.R.string.voucher_dialog_current_available_count),text)
                , getDialogView().getResources().getDimensionPixelSize(R.dimen.text_size_class_4)
                , getDialogView().getResources().getDimensionPixelSize(R.dimen.text_size_class_5)
                , getContext().getResources().getColor(R.color.common_color_gray900)
                , getContext().getResources().getColor(R.color.common_color_blue500));
        currentAvailable.setText(familyTextBuilder);
        voucherComment.setText(voucherDetail.comment);
        List<VoucherItem> voucherList;
        // A null item list is treated as empty, which falls into case 0 and hides every row and
        // divider.
        if (voucherDetail.voucherItems != null) {
            voucherList = voucherDetail.voucherItems;
        } else {
            voucherList = new ArrayList<VoucherItem>();
        }

        // Trims in place, so with 6 items the caller's own list is cut to its first 4, and the
        // switch never sees more than 4.
        if (voucherList.size() > 4) {
            voucherList.subList(4, voucherList.size()).clear();
        }

        refreshLayout(voucherList.size());
        // The cases read voucherDetail.voucherItems directly. That is the same list as voucherList
        // whenever the size is above 0, because only a null list is replaced.
        switch (voucherList.size()) {
            case 0:
                firstLine.setVisibility(View.GONE);
                secondLine.setVisibility(View.GONE);
                thirdLine.setVisibility(View.GONE);
                fourthContainer.setVisibility(View.GONE);

                firstContainer.setVisibility(View.GONE);
                secondContainer.setVisibility(View.GONE);
                thirdContainer.setVisibility(View.GONE);
                break;
            case 1:
                bindItem(voucherDetail.voucherItems.get(0), firstAvailable, firstLimit, firstClassLabel);
                secondContainer.setVisibility(View.GONE);
                thirdContainer.setVisibility(View.GONE);
                fourthContainer.setVisibility(View.GONE);
                firstLine.setVisibility(View.GONE);
                secondLine.setVisibility(View.GONE);
                thirdLine.setVisibility(View.GONE);
                break;
            case 2:
                bindItem(voucherDetail.voucherItems.get(0), firstAvailable, firstLimit, firstClassLabel);
                bindItem(voucherDetail.voucherItems.get(1), secondAvailable, secondLimit, secondClassLabel);
                thirdContainer.setVisibility(View.GONE);
                fourthContainer.setVisibility(View.GONE);
                secondLine.setVisibility(View.GONE);
                thirdLine.setVisibility(View.GONE);
                break;
            // With three items, rows a to c are bound and the fourth container and thirdLine are
            // hidden, so firstLine and secondLine remain as dividers.
            case 3:
                bindItem(voucherDetail.voucherItems.get(0), firstAvailable, firstLimit, firstClassLabel);
                bindItem(voucherDetail.voucherItems.get(1), secondAvailable, secondLimit, secondClassLabel);
                bindItem(voucherDetail.voucherItems.get(2), thirdAvailable, thirdLimit, thirdClassLabel);
                fourthContainer.setVisibility(View.GONE);
                thirdLine.setVisibility(View.GONE);
                break;
            // All four rows and all three dividers keep the visibility set in the layout.
            case 4:
                bindItem(voucherDetail.voucherItems.get(0), firstAvailable, firstLimit, firstClassLabel);
                bindItem(voucherDetail.voucherItems.get(1), secondAvailable, secondLimit, secondClassLabel);
                bindItem(voucherDetail.voucherItems.get(2), thirdAvailable, thirdLimit, thirdClassLabel);
                bindItem(voucherDetail.voucherItems.get(3), fourthAvailable, fourthLimit, fourthClassLabel);
                break;
        }

        // A positive usedVoucher goes into a format string; zero or a negative count shows the
        // fixed "none" text instead.
        if (voucherDetail.usedVoucher > 0) {
            bottomArea.setText(String.format(getContext().getResources().getString(com.xx.reader.R.string.voucher_dialog_other_available_count), voucherDetail.usedVoucher));
        } else {
            bottomArea.setText(getDialogView().getResources().getString(com.xx.reader.R.string.voucher_dialog_other_available_none));
        }
    }
}

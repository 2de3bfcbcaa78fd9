/*
 * Holds one app-wide instance that shows the voucher detail dialog, and offers static builders for
 * spannable text in two styles. showVoucherDialog checks the activity, any dialog already open and
 * the detail, then builds a ReaderVoucherDialogHelper view, creates the dialog, binds the detail
 * and shows it. The dialog field is the only shared state, and the dialog's own button and cancel
 * callbacks clear it. The text builders all go through buildSpannableText, which gives a
 * highlighted substring and the text around it their own size and color.
 */
package com.qq.reader.common.charge.voucher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.qq.reader.common.charge.voucher.entity.VoucherDetail;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public final class UserBalanceHelper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static UserBalanceHelper instance = new UserBalanceHelper();
    /**
     * Set from create until the positive button or a cancel clears it. While it shows for an
     * activity that is not finishing or destroyed, further show requests are dropped.
     */
    private volatile AlertDialog dialog;
    private UserBalanceHelper(){}

    public static UserBalanceHelper getInstance() {
        return instance;
    }

    /**
     * get vouchers string
     */
    public static SpannableStringBuilder buildDeductionText(Context context, int vouchers) {
        // Produces, for example, "5 抵扣券" with "5" at text_size_class_4 and the rest at class_3.
        // Both parts use gray900, so only the size differs.
        return UserBalanceHelper.buildSpannableText(""+vouchers, (vouchers +" 抵扣券")
                , context.getResources().getDimensionPixelSize(R.dimen.text_size_class_3)
                , context.getResources().getDimensionPixelSize(R.dimen.text_size_class_4)
                , context.getResources().getColor(R.color.common_color_gray900)
                , context.getResources().getColor(R.color.common_color_gray900));
    }

    /**
     * get limit string
     */
    public static SpannableStringBuilder buildLimitText(Context context, String limit) {
        // Both parts use text_size_class_2, so only color separates them: the limit value in
        // blue500 and the surrounding format text in gray400. The format string comes from the
        // application object, while sizes and colors come from the passed context.
        return UserBalanceHelper.buildSpannableText(limit, (String.format(ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.voucher_detail_limit),limit))
                ,context.getResources().getDimensionPixelSize(R.dimen.text_size_class_2)
                ,context.getResources().getDimensionPixelSize(R.dimen.text_size_class_2)
                ,context.getResources().getColor(R.color.common_color_gray400)
                ,context.getResources().getColor(R.color.common_color_blue500));
    }

    /**
     * get voucher detail string
     */
    public static SpannableStringBuilder buildSpannableText(String importantText, String text, int textSize, int importantSize, int color, int importantColor) {


        float baseFont = textSize;
        float importantFontSize = importantSize;
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        //1.平铺字符
        ssb.append(text);

        //2.计算重点字符位置
        int start = text.indexOf(importantText);
        // Trace for text "5 抵扣券" (length 5) and importantText "5": start is 0 and end is 1, so no
        // prefix span is added, the suffix 1..5 gets base styling and 0..1 gets the highlight.
        int end = importantText.length() + start;

        //3.设置字体大小
        if (start > 0) {
            // Only the first occurrence of the highlight is styled. A prefix span is added only
            // when that occurrence does not start at index 0.
            ssb.setSpan(new AbsoluteSizeSpan((int) baseFont), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (end < text.length()) {
            ssb.setSpan(new AbsoluteSizeSpan((int) baseFont), end, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (end > start) {
            ssb.setSpan(new AbsoluteSizeSpan((int) importantFontSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//大字体，大颜色
        }

        //4.设置颜色
        if (start > 0) {
            // Color spans on the plain parts are inclusive at both ends, so text later inserted at
            // their edges takes the same color. The size spans and the highlight color are
            // exclusive.
            ssb.setSpan(new ForegroundColorSpan(color), 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (end < text.length()) {
            ssb.setSpan(new ForegroundColorSpan(color), end, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (end > start) {
            ssb.setSpan(new ForegroundColorSpan(importantColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//大字体，大颜色
        }

        return ssb;
    }

    /**抵扣券进行展示
     * 若有dialog正在显示，则忽略本次点击
     */
    public void showVoucherDialog(Activity activity, DialogInterface.OnDismissListener dismissListener, VoucherDetail detail) {

        // A missing or finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) return;
        //防重复点击
        Activity owner = this.dialog != null && this.dialog.isShowing() ? this.dialog.getActivity() : null;
        // A new show is dropped only while the previous dialog is showing and its owner activity
        // is alive. If that activity is finishing or destroyed, the old reference is simply
        // overwritten.
        if (owner != null && !owner.isFinishing() && !owner.isDestroyed()) return;
        //为空判断
        if (detail == null) return;
        // With no items there is nothing to list, so the dialog is not created at all.
        if(detail.voucherItems==null||detail.voucherItems.size()<=0)return;
        ReaderVoucherDialogHelper helper = new ReaderVoucherDialogHelper(activity);
        this.dialog =  new AlertDialog.Builder(activity)
                .setView(helper.getDialogView())
                .setTitle(com.xx.reader.R.string.voucher_dialog_detail_title)
                .setPositiveButton(com.xx.reader.R.string.readerpage_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the reference first lets the next show request pass the
                        // duplicate check. The caller's dismiss listener is invoked only from this
                        // button, not on cancel.
                        UserBalanceHelper.this.dialog = null;
                        if (dismissListener != null) dismissListener.onDismiss(dialog);
                        EventTrackAgent.trackDialogButtonClick(dialog,which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel only clears the reference, so a later show is allowed.
                        UserBalanceHelper.this.dialog = null;
                    }
                })
                .create();

        // Binding happens after create and before show, so the view is already filled when it
        // first appears. The stat event is recorded once for each dialog that is actually shown.
        if (UserBalanceHelper.this.dialog != null) {
            helper.bindDetail(detail);
            RDM.stat("event_F164",null, ReaderApplication.getApplicationImp());
            UserBalanceHelper.this.dialog.show();
        }
    }
}

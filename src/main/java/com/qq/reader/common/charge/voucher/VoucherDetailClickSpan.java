/*
 * Clickable text span that opens the voucher detail dialog through the shared UserBalanceHelper
 * when tapped. Code in the same package assigns its fields directly. A null activity makes the
 * show request do nothing, and clickListener is optional.
 */
package com.qq.reader.common.charge.voucher;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qq.reader.common.charge.voucher.entity.VoucherDetail;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

final class VoucherDetailClickSpan extends ClickableSpan {
    Activity activity;
    DialogInterface.OnDismissListener dismissListener;
    VoucherDetail voucherDetail;
    View.OnClickListener clickListener;

    @Override
    public void onClick(View widget) {

        // This stat is recorded on every tap, even when the dialog is refused as a duplicate or
        // for missing data.
        RDM.stat("event_F163",null, ReaderApplication.getApplicationImp());
        UserBalanceHelper.getInstance().showVoucherDialog(activity, dismissListener, voucherDetail);
        if(clickListener!=null){
            clickListener.onClick(widget);
        }
        EventTrackAgent.trackViewClickDirect(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draws the text in the paint's link color and drops the default underline.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}

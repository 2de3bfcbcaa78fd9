/*
 * Double-click-guarded confirm listener that dismisses the inner dialog of its
 * ObtainVIPGiftSuccessDialog, which must be set first, while it is showing.
 */
package com.qq.reader.view.dialog;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;

class ObtainVIPGiftConfirmClickListener extends INoDoubleOnClickListener {
    ObtainVIPGiftSuccessDialog dialog;

    @Override
    public void onNoDoubleClick(View v) {
        if (dialog.dialog != null && dialog.dialog.isShowing()) {
            dialog.dialog.dismiss();
        }
    }
}

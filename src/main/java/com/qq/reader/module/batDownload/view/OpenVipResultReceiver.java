/*
 * Handles the membership purchase broadcasts for BatDownloadOpenVipDialog. Success tells the
 * dialog's callback with (null, 0) and then dismisses the dialog, which unregisters this receiver.
 * Cancel and failure are only logged. dialog must be set before any broadcast arrives.
 */
package com.qq.reader.module.batDownload.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.receiver.BaseBroadcastReceiver;
import com.qq.reader.component.logger.Logger;

class OpenVipResultReceiver extends BaseBroadcastReceiver {
    BatDownloadOpenVipDialog dialog;

    @Override
    public void handleReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.equals(action
                , CommonConstant
                        .ACTION_OPEN_VIP_SUCCESS)) {
            Logger.d("BatDownloadOpenVipDialog", "doOnOpenVIPSuccess");


            if (dialog.callback != null) {
                dialog.callback.onDataLoaded(null, 0);
            }

            // Dismissing also unregisters this receiver, so later results are no longer delivered
            // to it.
            dialog.dismiss();

        } else if (TextUtils.equals(action, CommonConstant.ACTION_OPEN_VIP_CANCEL)) {
            Logger.d("BatDownloadOpenVipDialog", "doOnOpenVIPCancel");
        } else if (TextUtils.equals(action, CommonConstant.ACTION_OPEN_VIP_FAILED)) {
            Logger.d("BatDownloadOpenVipDialog", "doOnOpenVIPFailed");
        }
    }


}

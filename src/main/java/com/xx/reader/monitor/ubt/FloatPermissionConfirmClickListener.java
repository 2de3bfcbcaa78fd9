/*
 * Positive-button handler of the overlay-permission dialog. It reports a confirmation to the
 * shared result, closes the dialog, and then records the click for statistics.
 */
package com.xx.reader.monitor.ubt;

import android.content.DialogInterface;

import com.qq.reader.statistics.EventTrackAgent;

class FloatPermissionConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * This must be set before any click; showConfirmDialog assigns it.
     */
    FloatPermissionManager.OnConfirmResult confirmResult;

    @Override
    public void onClick(DialogInterface dialogInterface,int i) {
        confirmResult.onConfirmed(true);
        dialogInterface.dismiss();
        EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
    }
}

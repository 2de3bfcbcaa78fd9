/*
 * Negative-button handler of the overlay-permission dialog. It reports a refusal to the shared
 * result, closes the dialog, and then records the click for statistics.
 */
package com.xx.reader.monitor.ubt;

import android.content.DialogInterface;

import com.qq.reader.statistics.EventTrackAgent;

class FloatPermissionRefuseClickListener implements DialogInterface.OnClickListener {
    /**
     * showConfirmDialog assigns this before the dialog is shown.
     */
    FloatPermissionManager.OnConfirmResult confirmResult;

    @Override
    public void onClick(DialogInterface dialogInterface,int i) {
        confirmResult.onConfirmed(false);
        dialogInterface.dismiss();
        EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
    }
}

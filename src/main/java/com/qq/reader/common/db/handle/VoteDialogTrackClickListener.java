/*
 * Dialog button handler whose only effect is reporting which button of which dialog was clicked to
 * event tracking.
 */
package com.qq.reader.common.db.handle;

import android.content.DialogInterface;

import com.qq.reader.statistics.EventTrackAgent;

class VoteDialogTrackClickListener implements DialogInterface.OnClickListener {
    VoteDialogTrackClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventTrackAgent.trackDialogButtonClick(dialog, which);
    }
}

/*
 * Dialog button handler that opens the in-app web browser activity on url and then reports the
 * clicked button to event tracking. Both activity and url are package fields that must be assigned
 * before the click, since onClick starts the browser through activity directly.
 */
package com.qq.reader.common.db.handle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.statistics.EventTrackAgent;

class VoteDialogOpenWebClickListener implements DialogInterface.OnClickListener {
    Activity activity;
    String url;

    VoteDialogOpenWebClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(this.activity, WebBrowserForContents.class);
        // An existing browser activity is brought forward instead of stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("com.xx.reader.WebContent", this.url);
        this.activity.startActivity(intent);
        EventTrackAgent.trackDialogButtonClick(dialog, which);
    }
}

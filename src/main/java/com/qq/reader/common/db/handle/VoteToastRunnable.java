/*
 * Shows message as a toast over activity when run; both package fields must be assigned before it
 * runs.
 */
package com.qq.reader.common.db.handle;

import android.app.Activity;

import com.qq.reader.view.ReaderToast;

class VoteToastRunnable implements Runnable {
    Activity activity;
    String message;

    VoteToastRunnable() {
    }

    @Override
    public void run() {
        ReaderToast.makeText(this.activity, this.message, 0).show();
    }
}

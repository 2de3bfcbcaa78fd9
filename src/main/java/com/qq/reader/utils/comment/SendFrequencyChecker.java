/*
 * Rate-limits sends: validate passes only when more than intervalMillis has passed since the last
 * accepted send, and records the time when it passes.
 */
package com.qq.reader.utils.comment;

import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

public class SendFrequencyChecker extends BaseChecker {

    private long lastSendTime;

    private long intervalMillis;

    private boolean resetOnReject;

    public SendFrequencyChecker(long intervalMillis, boolean resetOnReject) {
        this.intervalMillis = intervalMillis;
        this.resetOnReject = resetOnReject;
    }

    @Override
    protected boolean validate(String content) {
        if (System.currentTimeMillis() - lastSendTime > intervalMillis) {
            lastSendTime = System.currentTimeMillis();
            return true;
        }
        // With resetOnReject, a refused attempt also restarts the wait, so tapping every 5 s
        // against a 7 s interval is never accepted.
        if (resetOnReject) lastSendTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public void showWarning() {
        showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.posttopic_submit_warning_frequency_error));
    }
}

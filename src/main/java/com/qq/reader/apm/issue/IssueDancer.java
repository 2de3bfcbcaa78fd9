/*
 * Gathers reported issues newest first and, after each one, posts a refresh to the main thread,
 * where the float view shows the count and the newest tag.
 */
package com.qq.reader.apm.issue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.apm.datareporter.IIssueListener;
import com.qq.reader.apm.model.ResultIssue;

import java.util.concurrent.CopyOnWriteArrayList;

public class IssueDancer implements IIssueListener {
    CopyOnWriteArrayList<ResultIssue> issues;
    IssueDecorator decorator;

    private Handler handler;
    private Runnable notifyRunnable;

    /**
     * Shows the issues in the float view; each new issue refreshes it on the main thread.
     */
    public IssueDancer(Context context) {
        issues = new CopyOnWriteArrayList<>();
        decorator = IssueDecorator.getInstance(context);
        handler = new Handler(Looper.getMainLooper());
        IssueFloatViewRefresher notify = new IssueFloatViewRefresher();
        notify.dancer = this;
        notifyRunnable = notify;
    }

    @Override
    public void onIssue(ResultIssue resultIssue) {
        // Index 0 is what the refresher reads as the current tag; the copy-on-write list lets
        // reports be added from another thread while it reads.
        issues.add(0, resultIssue);
        handler.post(notifyRunnable);
    }

}

package com.qq.reader.apm.issue;

import android.os.Handler;

import com.qq.reader.apm.datareporter.IIssueListener;
import com.qq.reader.apm.model.ResultIssue;

import java.util.concurrent.CopyOnWriteArrayList;

public class IssueDancer implements IIssueListener {
    CopyOnWriteArrayList<ResultIssue> issues;
    IssueDecorator decorator;

    private Handler handler;
    private Runnable notifyRunnable;

    @Override
    public void onIssue(ResultIssue resultIssue) {
        // Newest issue goes first, so index 0 is always the one the float view shows as current.
        issues.add(0, resultIssue);
        handler.post(notifyRunnable);
    }

}

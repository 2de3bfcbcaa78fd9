/*
 * Runs one content rule: check calls the subclass's validate and, only when it fails and showToast
 * is set, its showWarning, which subclasses implement by posting a toast through showToast;
 * checkAll applies a list of checkers in order.
 */
package com.qq.reader.utils.comment;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;

import java.util.List;

public abstract class BaseChecker implements IChecker {
    @Override
    public final boolean check(String content, boolean showToast) {
        final boolean validate = validate(content);
        if (!validate && showToast) {
            showWarning();
        }
        return validate;
    }

    protected abstract boolean validate(String content);

    public abstract void showWarning();

    protected void showToast(final String warning) {
        // Posting to the main looper lets callers on any thread show the toast on the UI thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), warning, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean checkAll(List<IChecker> checkers, boolean showToast, String content) {
        for (IChecker checker : checkers) {
            // Stops at the first failing checker, so later checkers never run, and their side
            // effects, such as a frequency checker recording its time, never happen; an empty list
            // passes.
            if (!checker.check(content, showToast)) {
                return false;
            }
        }
        return true;
    }
}

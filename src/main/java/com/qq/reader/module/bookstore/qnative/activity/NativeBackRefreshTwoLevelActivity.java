/*
 * Tracks one child request code read from the launching intent. When that child returns RESULT_OK,
 * the page turns off its cached two-level data and reloads. It also remembers the success so that
 * finish reports RESULT_OK to its own caller.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

/**
 * 以 KEY_REQUEST_CODE 打开的子页面返回 RESULT_OK 时会 reLoadData,
 * 关闭本页时把 RESULT_OK 回传给上一级
 */

public class NativeBackRefreshTwoLevelActivity extends NativeBookStoreTwoLevelActivity {
    /**
     * Stays 0 when the intent lacks the extra, and becomes -1 when reading the extra fails.
     */
    private int requestCode;

    /**
     * Becomes sticky once it holds RESULT_OK, so a later cancel cannot clear it.
     */
    private int resultCode = 0;

    public static String KEY_REQUEST_CODE;

    @Override
    public void finish() {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            // For example, if a child returns OK and then a later one cancels, the stored value
            // stays OK.
            if (this.resultCode != Activity.RESULT_OK) {
                this.resultCode = resultCode;
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                // Clearing the cache flag first makes reLoadData fetch fresh data.
                if (enterBundle != null) {
                    enterBundle.putBoolean("GO_TWOLEVEL_ACT_USE_CACHE", false);
                }
                reLoadData();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(KEY_REQUEST_CODE)) {
            try {
                requestCode = intent.getIntExtra(KEY_REQUEST_CODE, -1);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}

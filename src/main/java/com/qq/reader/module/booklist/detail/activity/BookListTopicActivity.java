/*
 * A second-level tab activity that reports each user interaction to SilentCallMonitor before the
 * default handling and shows progress through ProgressDialogHelper.
 */
package com.qq.reader.module.booklist.detail.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.module.bookstore.qnative.activity.NativeNewTabTwoLevelActivity;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

public class BookListTopicActivity extends NativeNewTabTwoLevelActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int message) {
        // The message is a string resource id, passed straight to the helper along with this
        // activity.
        ProgressDialogHelper.show(this, message);
    }
}

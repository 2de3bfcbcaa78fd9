/*
 * A bookstore second-level screen that reports itself as a stat page. onCreate builds a
 * PageStatInfo from enterBundle after the parent setup runs, and getStatInfo returns it to
 * callers. User interaction goes to SilentCallMonitor before the default handling, and progress is
 * shown through ProgressDialogHelper.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.common.stat.newstat.IStat;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

public class NativeBookStoreSecondpageActivity extends NativeBookStoreTwoLevelActivity implements IStat {
    private PageStatInfo statInfo;
    @Override
    public IStatInfo getStatInfo() {
        return statInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is assigned only after super.onCreate, so getStatInfo returns null until then.
        statInfo = new PageStatInfo(enterBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public IStat getParentStat() {
        // Returns null, so no parent stat is linked to this page.
        return null;
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}

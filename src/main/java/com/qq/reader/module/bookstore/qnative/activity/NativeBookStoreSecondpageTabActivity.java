/*
 * A tabbed bookstore second-level screen that adds stat reporting to tab clicks and page changes.
 * A tab click reports the jump page name, a source string joined from that name and the current
 * tab's column name, and the clicked tab's column name. onCreate builds a PageStatInfo from
 * enterBundle, and onPageSelected reads it, so it must run after onCreate. Selecting a page sends
 * a fixed RDM event only when the page's pdid is "weeklyreading".
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.qq.reader.common.stat.newstat.IStat;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class NativeBookStoreSecondpageTabActivity extends NativeNewTabTwoLevelActivity implements IStat {

    @Override
    protected void setupTabClickStat(Bundle bundle) {
        super.setupTabClickStat(bundle);
        tabStrip.setOnTabClickForStat(new PagerSlidingTabStrip.OnTabClickForStat() {
            @Override
            public void onClick(int position) {
                try {
                    // catid is the tag of the tab at currentTabIndex and tid is the tag of the
                    // clicked position. Both tags must parse as integers, or the catch ends the
                    // report.
                    String catid = tabList.get(currentTabIndex).tag;
                    String tid = tabList.get(position).tag;
                    String pageName = enterBundle.getString("KEY_JUMP_PAGENAME");
                    StringBuilder builder = new StringBuilder();
                    // For example, pageName "a" with column "b" gives "a_b". An empty pageName
                    // leaves the source empty, and the click is still reported.
                    if (!TextUtils.isEmpty(pageName)) {
                        builder.append(pageName);
                        String column = Utility.getColumnNameById(Integer.parseInt(catid));
                        if (!TextUtils.isEmpty(column)) {
                            builder.append("_");
                            builder.append(column);
                        }
                    }
                    StatManager.reportClickWithoutColumn(pageName, builder.toString(), Utility.getColumnNameById(Integer.parseInt(tid)), "", "", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private PageStatInfo statInfo;

    @Override
    public IStatInfo getStatInfo() {
        return statInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statInfo = new PageStatInfo(enterBundle);

    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The constant comes first, so a null pdid is not a problem, but statInfo itself must
        // already be set.
        if ("weeklyreading".equals(statInfo.getPdid())) {
            RDM.stat("event_C295", null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public IStat getParentStat() {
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

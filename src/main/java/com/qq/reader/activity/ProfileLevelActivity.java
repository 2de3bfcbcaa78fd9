/*
 * Shows a tabbed page whose title, starting tab and tab list come from the launching intent's
 * "info" bundle, read in onCreate before the base class sets up. initTabList sizes the tab bar for
 * the status bar and picks a strip layout by tab count. Page selection is passed to doTabStat, and
 * onResume reports the starting tab through doExposureRootStat.
 */
package com.qq.reader.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.widget.BackImageUtil;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;

import java.util.ArrayList;

public class ProfileLevelActivity extends BaseWebTabActivity
{
    /**
     * Null when the intent has no "info" bundle.
     */
    protected String title;
    /**
     * Bundle.getInt returns 0 for a missing "select" key, so the first page is the default either
     * way.
     */
    protected int initialTab = 0;

    @Override
    protected String getTopBarTitle()
    {
        return title;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return com.xx.reader.R.layout.common_web_tab_layout;
    }

    @Override
    protected void initTabList(Bundle bundle)
    {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabsLayout.getLayoutParams();
        // On API 19 and above the bar grows by the status bar height and pads its content down by
        // the same amount. For example, a 48px title bar with a 24px status bar gives height 72
        // and top padding 24.
        if (Build.VERSION.SDK_INT >= 19)
        {
            // Extend the title bar beneath the status bar
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height) + CommonConstant.statusBarHeight;
            tabsLayout.setPadding(0, CommonConstant.statusBarHeight, 0, 0);
        }
        else
        {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
            tabsLayout.setPadding(0, 0, 0, 0);
        }
        tabsLayout.setLayoutParams(layoutParams);
        findViewById(com.xx.reader.R.id.common_titler).setVisibility(View.GONE);
        tabsLayout.setVisibility(View.VISIBLE);
        // A null list or one with up to two tabs takes the else branch. With three or more, the
        // separate title view is shown again, and the status bar padding and extra height set
        // above are removed.
        if (tabList != null && tabList.size() > 2)
        {
            tabStrip.initTabs(2, tabList);
            findViewById(com.xx.reader.R.id.common_titler).setVisibility(View.VISIBLE);
            tabsLayout.setPadding(0, 0, 0, 0);
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
        }
        else
        {
            tabStrip.initTabs(4, tabList);
        }
        BackImageUtil.bindBackButton((ImageView) tabsLayout.findViewById(R.id.title_left), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The fields are filled before super.onCreate, so overridden hooks such as getTopBarTitle
        // or initTabList see them if the base class calls them there.
        Bundle b = getIntent().getBundleExtra("info");
        if (b != null)
        {
            title = b.getString("title");
            initialTab = b.getInt("select");
            tabList = (ArrayList<TabInfo>) b.getSerializable("tablist");
        }
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because viewPager is used here and is only read after base
        // setup.
        viewPager.setCurrentItem(initialTab);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override public void onPageScrolled(int i, float v, int i1){}
            @Override public void onPageScrollStateChanged(int i){}

            @Override
            public void onPageSelected(int position)
            {
                doTabStat(position);
            }
        });
    }

    public void doTabStat(int selected)
    {

    }

    public void doExposureRootStat(int selected)
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Always reports the starting tab from the intent, not whichever page is currently shown.
        doExposureRootStat(initialTab);
    }

    @Override
    public View getLocalTitleView(int index)
    {
        return null;
    }

    @Override
    public boolean iSsetCurrentTitle()
    {
        return true;
    }

    @Override
    public void setSelectTitle(int selectFrom, int selectTo)
    {
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the framework's own handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}

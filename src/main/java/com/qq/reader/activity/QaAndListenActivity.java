/*
 * Hosts two question-and-answer list tabs for the user id passed in the intent extras. The tabs
 * differ only by a type value of "0" or "1" in the Bundle stored under "key_data". onCreate reads
 * the extras and the starting tab before the base class sets up. The activity listens to its own
 * page changes: it records the selected page, so onResume returns the pager there, and after each
 * scroll callback it resyncs the tab indicator.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.widget.BackImageUtil;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.sns.question.fragment.NativePageFragmentforQA;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;

import java.util.HashMap;

public class QaAndListenActivity extends BaseWebTabActivity implements ViewPager.OnPageChangeListener, IEventListener
{
    private int currentTab = 0;
    /**
     * The launching intent's extras. They are read again in initTabList for the user id, so the
     * intent must carry extras.
     */
    private Bundle extras;

    @Override
    protected String getTopBarTitle()
    {
        return null;
    }

    @Override
    protected void initTabList(Bundle bundle)
    {
        // Both tabs point to the same fragment class and use the same page name and uid. Only
        // URL_BUILD_PERE_QA_TYPE tells them apart.
        HashMap<String, Object> params = new HashMap<String, Object>();
        String uid = extras.getString("URL_BUILD_PERE_UID");
        Bundle bTemp = new Bundle();
        bTemp.putString("KEY_JUMP_PAGENAME", "user_qa_page");
        bTemp.putString("URL_BUILD_PERE_UID", uid);
        bTemp.putString("URL_BUILD_PERE_QA_TYPE", "0");
        params.put("key_data", bTemp);
        // Inserting at indexes 0 and 1 puts these two tabs ahead of any entries tabList already
        // holds, so tabList must be non-null here.
        tabList.add(0, new TabInfo(NativePageFragmentforQA.class, null, "提问", params));
        // A fresh map and Bundle are built for the second tab; reusing the first ones would leave
        // both tabs with type "1".
        params = new HashMap<String, Object>();
        bTemp = new Bundle();
        bTemp.putString("KEY_JUMP_PAGENAME", "user_qa_page");
        bTemp.putString("URL_BUILD_PERE_UID", uid);
        bTemp.putString("URL_BUILD_PERE_QA_TYPE", "1");
        params.put("key_data", bTemp);
        tabList.add(1, new TabInfo(NativePageFragmentforQA.class, null, "听过", params));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabsLayout.getLayoutParams();
        // On API 19 and above the bar extends under the status bar by adding its height to the bar
        // height and to the top padding.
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
        tabLine.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.VISIBLE);
        tabStrip.initTabs(4, tabList);
        // The activity itself receives page events, which drive currentTab and the delayed
        // indicator sync.
        tabStrip.setOnPageChangeListener(this);
        BackImageUtil.bindBackButton((ImageView) tabsLayout.findViewById(R.id.title_left), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        extras = getIntent().getExtras();
        // getInt yields 0 when the key is absent. It is set before super.onCreate so setup already
        // sees the requested tab.
        currentTab = extras.getInt("LOCAL_STORE_IN_TAB_INDEX");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels)
    {
        // Sync the tab indicator once the scroll has settled
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    tabStrip.setSelectedTab(position);
                } catch (Exception e)
                {
                }
            }
        }, 1000);
    }

    @Override
    public void onPageSelected(int position)
    {
        // Remembered so that onResume brings the pager back to this page after the activity
        // returns to the foreground.
        currentTab = position;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reapplied on every resume, so the first resume shows the tab from the extras and later
        // ones show the last selected page.
        viewPager.setCurrentItem(currentTab);
    }

    public void setCurrentTab(int index)
    {
        // currentTab is not set here directly; it follows through onPageSelected when the page
        // actually changes.
        viewPager.setCurrentItem(index);
    }

    @Override
    public Activity getFromActivity()
    {
        // Lets event handling through IEventListener reach this activity.
        return this;
    }

    @Override
    public void doFunction(Bundle bundle)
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

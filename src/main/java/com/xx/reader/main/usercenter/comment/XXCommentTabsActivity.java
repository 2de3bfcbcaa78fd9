/*
 * Hosts the user's own comments in two swipeable tabs, each an XXMyCommentFragment loading through
 * XXMyCommentViewModel with a different comment_type. jumpToCommentTabPage packs a title and a
 * start tab into an "info" bundle, and onCreate unpacks them before the base activity's setup.
 * initTabViews then builds the tab list, pager and indicator and opens the chosen tab. Tab clicks
 * feed a statistics record whose page id depends on the tab index. Tab 0 holds book comments (type
 * 1) and tab 1 holds paragraph comments (type 0).
 */
package com.xx.reader.main.usercenter.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.AbsBaseTabActivity;
import com.qq.reader.activity.BaseWebTabActivity;
import com.qq.reader.module.feed.widget.tabs.XXCommonMagicIndicatorDelegate;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class XXCommentTabsActivity extends BaseWebTabActivity {
    protected String title;
    protected int selectIndex = 0;  // 选中页
    private ViewPager viewPager2;
    private MagicIndicator magicIndicator;
    private View lineView;
    /**
     * The index is the tab position to open: 0 for the book-comment tab and 1 for the
     * paragraph-comment tab, following the add order in initTabList. Any exception while building
     * or starting the intent is caught and dropped, so a failed launch does nothing.
     */
    public static void jumpToCommentTabPage(Activity activity, String title, int index) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putInt("select", index);
            intent.putExtra("info", bundle);
            intent.setClass(activity, XXCommentTabsActivity.class);
            activity.startActivity(intent);
        } catch (Exception ignored) {
            ignored.toString();
        }
    }

    /**
     * Holds the pager's selected position, updated by the page listener registered in
     * initTabViews.
     */
    private int currentPage = 0;

    @Override
    protected String getTopBarTitle() {
        return title;
    }

    @Override
    protected int getLayoutResourceId() {
        return  R.layout.xx_common_tab_layout;
    }

    @Override
    protected void initTabViews(Bundle bundle) {
        // The tab list has to be filled first, because the indicator delegate and the tab-count
        // check below both read tabList.
        initTabList(bundle);
        findViewById(R.id.common_titler).setVisibility(View.VISIBLE);
        lineView = findViewById(R.id.common_tab__line);
        viewPager2 = findViewById(R.id.common_tab_viewpager);
        // The adapter is created before the listeners so that its forwarding page listener can be
        // registered on the pager.
        mAdapter = new AbsBaseTabActivity.SlidViewPagerAdapter(getSupportFragmentManager());
        // 添加默认预加载Tab页数量，一般与正常情况下应用Tab数可一致
        viewPager2.setOffscreenPageLimit(3);
        viewPager2.addOnPageChangeListener(mAdapter.getForwardingPageListener());
        viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        viewPager2.setAdapter(mAdapter);
        // The pager and the indicator are both moved to selectIndex so they open on the same tab.
        viewPager2.setCurrentItem(selectIndex);
        //初始化顶部tab
        magicIndicator = findViewById(R.id.common_tab_tabs);
        XXCommonMagicIndicatorDelegate delegate = new XXCommonMagicIndicatorDelegate(getContext(), magicIndicator, viewPager2, tabList);
        // A tab click passes the clicked view and its index to bindTabStat.
        delegate.setClickTabItemListener((position,index)-> bindTabStat(position,index));
        delegate.initNavigator();
        delegate.selectNavigatorPage(selectIndex);
        // With at most one tab, the indicator and its divider line are hidden; a null tabList
        // falls into the else branch and shows them.
        if (tabList != null && tabList.size() <= 1) {
            magicIndicator.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            magicIndicator.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
    }

    private void bindTabStat(View rootView, int index) {
        // Attaches a tracking callback to the clicked tab view, and fillTabStat fills the data set
        // using the clicked index.
        StatisticsBinder.bindStatisticalWithTrack(rootView, dataSet -> fillTabStat(index,dataSet),false);
    }

    private void fillTabStat(int index,DataSet dataSet) {
        dataSet.put("dt", "button");
        dataSet.put("x2", "3");
        putTabStatParams(dataSet,index);
    }

    /**
     * Index 0 gets the book-review ids and index 1 gets the paragraph-review ids; any other index
     * adds neither, leaving only the dt and x2 values set by fillTabStat.
     */
    protected void putTabStatParams(DataSet dataSet, int index) {
        if (index==1) {
            dataSet.put("pdid", "my_review_paragraph_tab");
            dataSet.put("did", "paragraph_review");
        } else if(index==0) {
            dataSet.put("pdid", "my_review_book_tab");
            dataSet.put("did", "book_review");
        }
    }

    @Override
    protected void initTitleBar(Bundle bundle) {
        super.initTitleBar(bundle);
    }

    @Override
    protected void initTabList(Bundle bundle) {
        // Both fragments share the same paging setup (load more and pull refresh on,
        // XXMyCommentViewModel) and differ only in comment_type, which the view model sends as the
        // request type and the fragment uses to pick its page id.
        XXMyCommentFragment shujuanFragment = new XXMyCommentFragment();
        Bundle shujuanBundle = new LaunchParams.Builder()
                .setLoadMoreEnable(true).setPullRefreshEnable(true).setViewModel(XXMyCommentViewModel.class)
                .build().toPageFrameBundle();
        shujuanBundle.putInt("comment_type", 1);
        shujuanFragment.setArguments(shujuanBundle);

        XXMyCommentFragment duanpingFragment = new XXMyCommentFragment();
        Bundle duanpingBundle = new LaunchParams.Builder()
                .setLoadMoreEnable(true).setPullRefreshEnable(true).setViewModel(XXMyCommentViewModel.class)
                .build().toPageFrameBundle();
        duanpingBundle.putInt("comment_type", 0);
        duanpingFragment.setArguments(duanpingBundle);
        // The add order fixes the tab positions: the book-comment fragment is index 0 and the
        // paragraph-comment fragment is index 1, matching putTabStatParams and the select index
        // given to jumpToCommentTabPage.
        tabList.add(new TabInfo(shujuanFragment, "", "书友圈", null));
        tabList.add(new TabInfo(duanpingFragment, "", "段评", null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so that title and selectIndex are set before the
        // base class's setup runs. Without an "info" bundle, title stays null and selectIndex
        // stays 0.
        Bundle bundle = getIntent().getBundleExtra("info");
        if (bundle != null) {
            title = bundle.getString("title");
            selectIndex = bundle.getInt("select");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getLocalTitleView(int position) {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports exposure for the tab the page was opened on, not for the tab currently shown;
        // doExposureRootStat has an empty body in this class.
        doExposureRootStat(selectIndex);
    }

    public void doExposureRootStat(int position) {
    }

    public void doTabStat(int newIndex) {
    }

    @Override
    public boolean iSsetCurrentTitle() {
        return true;
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * 显示进度框
     */
    @Override
    public void showProgress(@StringRes int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }
}

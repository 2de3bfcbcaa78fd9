/*
 * Hosts a two-tab pager with topics and posts tabs, both given as fragment classes. A magic
 * indicator is centred in the title bar, and a back button closes the activity. onCreate inflates
 * the shared tab layout, then initView builds the adapter, pager and indicator over the shared
 * tabList. initData then fills that list and notifies the adapter. initData must run after
 * initView because it uses the adapter that initView creates.
 */
package com.qq.reader.module.booksquare.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.bookstore.adapter.NativeBookStoreFragmentPageAdapter;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.widget.magicindicator.FeedMagicIndicatorDelegate;
import com.qq.reader.common.widget.magicindicator.MagicIndicatorDelegate;
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.RankBoardViewPage;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BookSquareMineSquareActivity extends ReaderBaseActivity {
    protected MagicIndicator mIndicator;
    private MagicIndicatorDelegate indicatorDelegate;
    private InnerNestedViewPager viewPager;
    protected NativeBookStoreFragmentPageAdapter pagerAdapter;
    /**
     * This single list instance is handed to both the adapter and the indicator delegate, and it
     * is filled only later, in initData.
     */
    private List<TabInfo> tabList = new ArrayList<>();

    private void initData() {
        // These tabs are given as classes with no arguments, unlike BookSquareMineTopicFragment,
        // which passes ready-made instances with bundles.
        tabList.add(new TabInfo(BookSquareMineTopicFragment.class, null, "话题", null));
        tabList.add(new TabInfo(BookSquareMinePostFragment.class, null, "帖子", null));
        pagerAdapter.setTabInfos(tabList);
        pagerAdapter.notifyDataSetChanged();
    }

    private void initView() {
        viewPager = (InnerNestedViewPager) findViewById(R.id.common_tab_viewpager);
        pagerAdapter = new NativeBookStoreFragmentPageAdapter(getSupportFragmentManager(), tabList, this.viewPager);
        viewPager.addOnPageChangeListener(pagerAdapter.getForwardingPageListener());
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setEnableScroll(true);
        viewPager.setOffscreenPageLimit(this.tabList.size());
        viewPager.initViewPager();
        // The callback answers true in every case, and reset has no state to clear.
        viewPager.setShouldIntercept(new RankBoardViewPage.ShouldIntercept() {
            @Override
            public void reset() {
            }

            @Override
            public boolean shouldIntercept() {
                return true;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        this.mIndicator = (MagicIndicator) findViewById(R.id.common_tab_tabs);
        this.indicatorDelegate = new FeedMagicIndicatorDelegate(getContext(), this.mIndicator, this.viewPager, this.tabList);
        this.indicatorDelegate.initNavigator();
        // The cast requires the indicator's parent in this layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mIndicator.getLayoutParams();
        // drop ALIGN_PARENT_LEFT, center the tabs horizontally
        layoutParams.removeRule(9);
        layoutParams.addRule(14);
        this.mIndicator.setLayoutParams(layoutParams);
        ScreenModeUtils.changeTitleBarHeight(getWindow().getDecorView(), R.id.common_tab_tabs_layout);
        // The left title view below acts as a back button.
        findViewById(R.id.common_tab__line).setVisibility(View.GONE);
        View titleLeftView = findViewById(R.id.title_left);
        titleLeftView.setVisibility(View.VISIBLE);
        // Finishes the activity first, then records the click for statistics.
        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookSquareMineSquareActivity.this.finish();
                EventTrackAgent.onClick(view);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, which looks up views by id.
        setContentView(R.layout.common_magicindirator_tab_layout);
        initView();
        initData();
    }

    @Override
    public void onUserInteraction() {
        // The monitor is told about each user interaction before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}

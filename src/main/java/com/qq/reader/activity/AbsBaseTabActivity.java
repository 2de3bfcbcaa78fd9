/*
 * A base activity for screens with a title bar, a row of sliding tabs and a pager of fragments. In
 * onCreate it sets the subclass layout, wires the back button and title, and then builds the tab
 * pager from tabList, which the subclass fills in initTabList. The inner adapter counts pages from
 * tabList and makes each fragment from its TabInfo, reusing a stored instance when there is one.
 * It also supplies the tab title views that the strip shows. After tabList changes,
 * notifyAdapterChanged rebinds the pager and strip and sets the divider lines again.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.adapter.SlipedFragmentStatePagerAdapter;
import com.xx.pay.R;
import com.xx.reader.common.Constant;

import java.util.ArrayList;

public abstract class AbsBaseTabActivity extends ReaderBaseActivity {
    protected ImageView backButton;
    protected TextView titleView;

    protected WebAdViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;
    protected View tabsLayout;
    protected View tabLine;

    protected ArrayList<TabInfo> tabList = new ArrayList<TabInfo>();
    protected ArrayList<View> tabViews = new ArrayList<View>();
    public SlidViewPagerAdapter mAdapter;
    protected View titleBarLine;

    protected abstract int getLayoutResourceId();

    protected abstract String getTopBarTitle();

    protected abstract void initTabList(Bundle savedInstanceState);

    /**
     * The default back action just finishes the activity; subclasses can override it.
     */
    protected void goBack() {
        finish();
    }


    protected void initTitleBar(Bundle savedInstanceState) {
        // The views come from R classes of several modules. Each one is null-checked, so layouts
        // without a title bar still work.
        titleView = (TextView) findViewById(com.xx.reader.R.id.profile_header_title);
        backButton = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        titleBarLine = findViewById(R.id.title_bar_line);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                    EventTrackAgent.onClick(v);
                }
            });
        }
        if (titleView != null) {
            titleView.setText(getTopBarTitle());
        }
    }

    protected void initTabViews(Bundle savedInstanceState) {
        tabsLayout = findViewById(R.id.common_tab_tabs_layout);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.common_tab_tabs);
        tabLine = findViewById(R.id.common_tab__line);
        viewPager = (WebAdViewPager) findViewById(R.id.common_tab_viewpager);

        initTabList(savedInstanceState);

        // When there are tabs, titleBarLine is hidden without a null check, so any layout that
        // declares tabs must contain title_bar_line.
        if (tabList != null && tabList.size() > 0) {
            if (tabsLayout != null) {
                tabsLayout.setVisibility(View.VISIBLE);
            }
            titleBarLine.setVisibility(View.GONE);
        }

        mAdapter = new SlidViewPagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(2);
        // The adapter's forwarding listener is registered before the adapter is set.
        viewPager.addOnPageChangeListener(mAdapter.getForwardingPageListener());
        viewPager.setAdapter(mAdapter);

        // With one tab, the layout is first made visible above and then hidden here. When there is
        // no tabs layout, the common title view is stored in tabsLayout instead, and its
        // visibility is left alone.
        if (tabList == null || tabList.size() <= 1) {
            if (tabsLayout == null) {
                tabsLayout = findViewById(com.xx.reader.R.id.common_titler);
            } else {
                tabsLayout.setVisibility(View.GONE);
            }
        }
        tabStrip.setViewPager(viewPager);
        // 标题切换监听，不做任何处理
        tabStrip.setOnPageChaneListenerForTitle(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }


    /**
     * With more than one tab, the title bar line is hidden, and the tab line is shown unless the
     * strip asks for it to be hidden. With one tab or none, only the tab line is hidden.
     */
    private void updateTabVisibility() {
        if (tabList != null && tabList.size() > 1) {
            titleBarLine.setVisibility(View.GONE);

            if (tabStrip.shouldHideTabLine()) {
                tabLine.setVisibility(View.GONE);
            } else {
                tabLine.setVisibility(View.VISIBLE);
                titleBarLine.setVisibility(View.GONE);
            }
        } else {
            tabLine.setVisibility(View.GONE);
        }
    }


    /**
     * Each call inflates a new view and records it in tabViews at that index. Gaps are padded with
     * nulls first: index 3 on a list of size 1 adds three nulls, reaching size 4, and then sets
     * slot 3.
     */
    public View getLocalTitleView(int index) {
        TabInfo item = tabList.get(index);
        View view = getLayoutInflater().inflate(R.layout.profileaccount_tab_item, null);

        TextView title = (TextView) view.findViewById(R.id.tab_text);
        title.setText(item.title);

        if (tabViews.size() > index) {
            tabViews.set(index, view);
        } else {
            while (tabViews.size() <= index) {
                tabViews.add(null);
            }
            tabViews.set(index, view);
        }
        return view;
    }

    public class SlidViewPagerAdapter extends SlipedFragmentStatePagerAdapter implements PagerSlidingTabStrip.TitleTabProvider {

        public SlidViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null tabList gives zero pages.
            return tabList == null ? 0 : tabList.size();
        }

        @Override
        public BaseFragment getFragment(int index) {
            BaseFragment isFragment = createTabFragment(index);
            return isFragment;
        }

        @Override
        public View getTabTitleView(int index) {
            return getLocalTitleView(index);
        }

        /**
         * A stored mFragment is reused. Otherwise a new instance is made by reflection, which
         * needs an accessible no-argument constructor. It is not saved back to the TabInfo, so
         * later calls create new ones. Either way, the arguments and title are copied from the
         * TabInfo. A null entry returns null.
         */
        private BaseFragment createTabFragment(int index) {
            TabInfo item = tabList.get(index);
            if (item != null) {
                Class fragmentClass = item.cls;
                BaseFragment fragment = item.mFragment;
                if (fragment == null) {
                    try {
                        fragment = (BaseFragment) fragmentClass.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                fragment.setHashArguments(item.args);
                fragment.setTitle(item.title);
                return fragment;
            }
            return null;
        }
    }

    public Fragment getCurFragment() {
        // Returns null until initTabViews has made both the pager and the adapter.
        if (viewPager == null || mAdapter == null) {
            return null;
        }
        int index = viewPager.getCurrentItem();
        return mAdapter.getFragmentOrNull(index);
    }

    /**
     * Setting the adapter again makes the pager rebuild its pages. The strip is then refreshed,
     * and the divider lines are recomputed for the new tab count.
     */
    public void notifyAdapterChanged() {
        viewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
        updateTabVisibility();
    }

    /**
     * Returns false by default; subclasses may override it.
     */
    public boolean iSsetCurrentTitle() {
        return false;
    }

    /** The selected tab title moves from one tab to another; screens with their own title views override it. */
    public void setSelectTitle(int selectFrom, int selectTo) {
    }

    /** The exposure stat of the screen's tab (the subclasses report it on resume). */
    public void doExposureRootStat(int selected) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!"Meizu_M040".equals(Constant.deviceModelKey)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        int resId = getLayoutResourceId();
        // A layout id of 0 skips all view setup. The title bar is set up before the tabs because
        // initTabViews uses titleBarLine.
        if (resId != 0) {
            setContentView(resId);
            initTitleBar(savedInstanceState);
            initTabViews(savedInstanceState);
        }
    }


    @Override
    public void showProgress(@StringRes int resId) {
        // Shows a progress dialog for the given string resource, bound to this activity.
        ProgressDialogHelper.show(this, resId);
    }
}

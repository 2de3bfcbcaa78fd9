/*
 * Base screen for a tabbed book store page whose header scrolls away above a sticky tab strip.
 * onCreate reads the intent extras and lets a subclass adjust them. It then wires the views,
 * builds one tab per parcelled tab entry and selects the default tab. Each tab's fragment is made
 * by the inner pager adapter from the class and argument map that loadTabs stores in tabInfos.
 * Header scrolling switches the title bar between a translucent and a skin color. Vertical-scroll
 * checks and pull-to-refresh are forwarded to the fragment on the current page, and subclasses
 * supply the layout, tab-selection handling and header refresh callbacks.
 */
package com.qq.reader.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.ad.R;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.sns.fansclub.activity.TabInfom;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.sticky.CanScrollVerticallyDelegate;
import com.qq.reader.view.sticky.OnFlingOverListener;
import com.qq.reader.view.sticky.OnScrollChangedListener;
import com.qq.reader.view.sticky.OnStickyActivityInterface;
import com.qq.reader.view.sticky.OnStickyFragmentInterface;
import com.qq.reader.view.sticky.ScrollableLayout;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.adapter.SlipedFragmentStatePagerAdapter;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class NativeBookStoreStickyBaseActivity extends ReaderBaseActivity
        implements OnStickyActivityInterface {

    protected final String tag = "NativeBookstoreFansClubActivity";

    /**
     * One entry per tab, filled by loadTabs; the adapter reads its count and fragment class and
     * arguments from this list, so it must be filled before the adapter is notified.
     */
    protected ArrayList<TabInfo> tabInfos = new ArrayList<>();

    /**
     * Tab header views indexed by tab position; getLocalTitleView pads it with nulls when a
     * position beyond the current size is requested.
     */
    protected ArrayList<View> tabTitleViews = new ArrayList<>();

    protected CustomTypeFaceTextView titleView;

    protected SwipeRefreshLayout refreshLayout;

    protected ViewGroup headerLayout;

    protected ScrollableLayout scrollableLayout;

    protected WebAdViewPager viewPager;

    protected SlidViewPagerAdapter pagerAdapter;

    protected PagerSlidingTabStrip tabStrip;

    private ImageView backButton;

    /**
     * Extras of the starting intent; loadTabs and onBeforeInit only run when they are non-null.
     */
    protected Bundle intentExtras;

    protected View titleBar;

    /**
     * Looks up and wires every view, so the layout from getLayoutId must contain all the ids used
     * here; onCreate calls it even when the extras are missing.
     */
    protected void initViews() {
        View backBtn = findViewById(R.id.profile_header_left_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    finishActivity();
                    EventTrackAgent.onClick(v);
                }
            });
        }

        titleView =  findViewById(com.xx.reader.R.id.profile_header_title);

        backButton = findViewById(R.id.profile_header_left_back);
        backButton.setImageResource(com.xx.pay.R.drawable.titlebar_icon_back_press_white);

        refreshLayout = findViewById(com.xx.pay.R.id.pull_down_list);
        refreshLayout.setRefreshAnimationStyle(1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onUpdate();
            }
        });

        headerLayout = (ViewGroup) findViewById(com.xx.reader.R.id.scrollable_header_layout);
        scrollableLayout = (ScrollableLayout) findViewById(com.xx.reader.R.id.scrollable_layout);

        viewPager = (WebAdViewPager) findViewById(com.xx.pay.R.id.common_tab_viewpager);
        pagerAdapter = new SlidViewPagerAdapter(getSupportFragmentManager());
        // A ViewPager keeps this many pages on each side of the current one alive, so switching
        // between nearby tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pagerAdapter.getForwardingPageListener());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(com.xx.pay.R.id.common_tab_tabs);
        tabStrip.setIndicatorBottomPadding(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        // On a tab change the newly shown fragment is told first, then the subclass through
        // onPageSelected, which by default calls onTabSelected.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // May be null when the adapter holds no fragment for this position, so the call is
                // guarded.
                OnStickyFragmentInterface fragment = getFragment(position);
                if (fragment != null) {
                    fragment.onFragmentSelected();
                }

                NativeBookStoreStickyBaseActivity.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The bar starts translucent with the title hidden, which matches the state the scroll
        // listener restores at the top.
        int startColor = getResources().getColor(com.xx.reader.R.color.translucent);
        final int endColor = getResources().getColor(
                com.xx.reader.R.color.skin_set_bookdetail_title_bar_endcolor);

        titleBar = findViewById(com.xx.reader.R.id.common_titler);
        titleBar.setBackgroundColor(startColor);
        titleView.setAlpha(0);
        // 滚动到顶部区域以外时显示标题栏，回到顶部时隐藏
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // At or past maxY the header is fully scrolled away. The title's alpha doubles as
                // the state flag, so repeated scroll events in the same region return early
                // instead of restarting the 200 ms color animation.
                if (y >= maxY) {
                    if (titleView.getAlpha() == 1) {
                        return;
                    }
                    // Starts from getTitleBarColor rather than startColor, so a subclass override
                    // of that color is honored in both directions.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofObject(titleBar,
                            "backgroundColor",
                            new ArgbEvaluator(), getTitleBarColor(), endColor);
                    objectAnimator.setDuration(200);
                    objectAnimator.start();

                    // A LightingColorFilter with a zero add term multiplies each channel, so a
                    // white icon becomes exactly the gray900 color.
                    backButton.setColorFilter(new LightingColorFilter(getResources().getColor(com.xx.pay.R
                            .color.common_color_gray900), 0));
                    titleView.setAlpha(1);
                } else if (y <= 0) {
                    if (titleView.getAlpha() == 0) {
                        return;
                    }
                    ObjectAnimator objectAnimator = ObjectAnimator.ofObject(titleBar,
                            "backgroundColor",
                            new ArgbEvaluator(), endColor, getTitleBarColor());
                    objectAnimator.setDuration(200);
                    objectAnimator.start();

                    backButton.setColorFilter(new LightingColorFilter(getResources().getColor(com.xx.pay.R
                            .color.common_color_gray100), 0));
                    titleView.setAlpha(0);
                }
            }
        });

        // The sticky layout asks the current fragment whether its content can still scroll in the
        // given direction; with no fragment it reports false.
        scrollableLayout
                .setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
                    @Override
                    public boolean canScrollVertically(int direction) {
                        OnStickyFragmentInterface fragment = getCurrentFragment();
                        if (fragment != null) {
                            return fragment.canScrollVertically(direction);
                        }
                        return false;
                    }
                });

        scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
            }
        });
    }

    /**
     * Inflates a new tab header for the tab at index and records it. For example, with two stored
     * views and index 4, nulls fill positions 2 to 4 and then position 4 gets the view. An index
     * outside tabInfos throws.
     */
    public View getLocalTitleView(int index) {
        TabInfo tabInfo = tabInfos.get(index);
        View view = getLayoutInflater().inflate(com.xx.pay.R.layout.profileaccount_tab_item, null);
        TextView textView = (TextView) view.findViewById(com.xx.pay.R.id.tab_text);
        textView.setText(tabInfo.title);

        if (tabTitleViews.size() > index) {
            tabTitleViews.set(index, view);
        } else {
            while (tabTitleViews.size() <= index) {
                tabTitleViews.add(null);
            }
            tabTitleViews.set(index, view);
        }

        return view;
    }

    /**
     * Color of the title bar while the header is visible; subclasses may override it, and both
     * scroll transitions read it again each time.
     */
    public int getTitleBarColor() {
        return getResources().getColor(com.xx.reader.R.color.translucent);
    }

    /**
     * 获取当前显示的Fragment
     */
    @Nullable
    @SuppressWarnings("unchecked")
    protected <T extends NativeCommonFragment> T getCurrentFragment() {
        // The cast is unchecked, so a fragment of another type only fails where the caller uses it
        // as T.
        return (T) getFragment(viewPager.getCurrentItem());
    }

    /**
     * 获取指定位置的Fragment
     */
    @Nullable
    @SuppressWarnings("unchecked")
    protected <T extends NativeCommonFragment> T getFragment(int position) {
        return (T) pagerAdapter.getFragmentOrNull(position);
    }

    protected boolean finishActivity() {
        this.finish();

        return true;

    }

    /**
     * 加载TAB 数据
     */
    protected void loadTabs() {
        // Only reached when intentExtras is non-null, since onCreate returns before this in the
        // error case.
        final String title = intentExtras.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        ArrayList<TabInfom> list = intentExtras.getParcelableArrayList("local_tab_info");
        // An absent or empty tab list leaves nothing to show, so an error toast is shown and the
        // screen closes.
        if (list == null || list.size() <= 0) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "初始化错误",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final int count = list.size();
        int defaultIndex = intentExtras.getInt("local_tab_defaultindex", 0);

        // Only an index at or beyond the tab count falls back to the first tab; for example 5 with
        // 3 tabs becomes 0.
        if (defaultIndex >= count) {
            defaultIndex = 0;
        }

        for (int i = 0; i < count; i++) {
            TabInfom info = list.get(i);

            // Each tab gets its own copy of all extras, plus a flag telling whether it is the
            // default tab and the page name from which PageManager builds that tab's page.
            Bundle data = new Bundle(intentExtras);
            data.putBoolean("local_tab_defaultshow", (defaultIndex == i));
            data.putString("KEY_JUMP_PAGENAME", info.getPageName());

            NativeBasePage page = PageManager.getInstance().createPage(data, null);

            HashMap<String, Object> map = new HashMap<>();
            // The page and its data reach the fragment through this map, which createFragment
            // passes to setHashArguments.
            map.put("LOCAL_STORE_HOLD_PAGE", page);
            map.put("key_data", data);

            Class<?> cls = page.getFragmentClass();

            TabInfo tabInfo = new TabInfo(cls, "", info.getTitle(), map);
            tabInfos.add(tabInfo);
        }
        // Both the pager and the strip are notified so pages and tab headers reflect the new list.
        pagerAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();

        if (defaultIndex < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(defaultIndex);

            // setCurrentItem reports no selection when the item is already current, as with index
            // 0 on a fresh pager, so the subclass is told directly.
            onTabSelected(defaultIndex);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        boolean isError = false;
        intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            isError = true;
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "初始化错误",
                    Toast.LENGTH_SHORT).show();
        }

        // Runs before the views and tabs are built, so a subclass can still change intentExtras
        // here.
        if (!isError) {
            onBeforeInit();
        }

        initViews();

        if (isError) {
            finish();
            return;
        }

        loadTabs();

        onPostInit();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    /**
     * 列表滚动状态变化
     */
    @Override
    public abstract void onListScrollStateChanged(AbsListView view, int state);

    /**
     * TAB切换了，用于修改TAB选项
     */
    protected abstract void onTabSelected(int index);

    /**
     * 获取界面布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化视图之前调用，在此方法可以修改初始化数据
     */
    protected void onBeforeInit() {
    }

    /**
     * tab条加载完，可以设置，跳转等操作
     */
    protected void onPostInit() {

    }

    /**
     * 从后台服务器获取数据完毕
     */
    @Override
    public abstract void onRefreshHeaderSuccess(final JSONObject json,
                                                final boolean loadNextPage);

    /**
     * 从后台服务器获取数据失败
     */
    @Override
    public abstract void onRefreshHeaderFailed();

    /**
     * Hook for tab changes made by the user; the default forwards to onTabSelected.
     */
    protected void onPageSelected(int position) {
        onTabSelected(position);
    }

    /**
     * 刷新当前Fragment
     */
    protected void onUpdate() {
        // Called by pull-to-refresh; only the fragment on the current page is asked to update.
        OnStickyFragmentInterface fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onFragmentUpdate();
        }
    }

    /**
     * Inner class, so it reads the activity's tabInfos directly; pages come from createFragment
     * and tab headers from getLocalTitleView.
     */
    public class SlidViewPagerAdapter extends
            SlipedFragmentStatePagerAdapter implements PagerSlidingTabStrip.TitleTabProvider {

        public SlidViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reuses tabInfo.mFragment when it is set and otherwise instantiates the tab's class
         * through its no-argument constructor. Either way the fragment gets the tab's argument map
         * and title.
         */
        private BaseFragment createFragment(int index) {

            TabInfo tabInfo = tabInfos.get(index);
            BaseFragment iFragment = null;
            if (tabInfo != null) {
                Class<?> cls = tabInfo.cls;
                iFragment = tabInfo.mFragment;
                if (iFragment == null) {
                    try {
                        iFragment = (BaseFragment) cls.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                iFragment.setHashArguments(tabInfo.args);
                iFragment.setTitle(tabInfo.title);
            }

            return iFragment;
        }

        @Override
        public View getTabTitleView(int position) {
            return getLocalTitleView(position);
        }

        @Override
        public int getCount() {
            return tabInfos == null ? 0 : tabInfos.size();
        }

        @Override
        public BaseFragment getFragment(int index) {
            return createFragment(index);
        }
    }
}

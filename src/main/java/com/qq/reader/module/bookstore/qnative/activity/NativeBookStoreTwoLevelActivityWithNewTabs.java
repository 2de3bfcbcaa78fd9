/*
 * Shows a second-level bookstore screen: a tab strip above a view pager with one fragment per tag
 * page that comes back from the server. readIntentArgs picks up the scene id to jump to, startLoad
 * requests the page data, and handlePageResult then builds the tab list, wires the adapter and
 * indicator, and selects the matching tab. The visible fragment reports list scrolling through a
 * shared listener, which calls changeContainerTitle. That method swaps the tab bar background, the
 * right icon tint and the indicator colors between a scrolled and an unscrolled palette. The
 * shared state is topColors, selectedIndex, scrollThreshold, indicatorHeight and topColorState,
 * and topColorState keeps the palette from being reapplied until the scroll crosses the threshold.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.NativeBookStoreProtocolActivity;
import com.qq.reader.bookstore.adapter.NativeBookStoreFragmentPageAdapter;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.widget.magicindicator.FeedMagicIndicatorDelegate;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.fragment.BookStoreMoreTagFragment;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeBookStackMoreTagPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeBookStackMoreTagSinglePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.feed.activity.tabfragment.ImmConfigConstruct;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class NativeBookStoreTwoLevelActivityWithNewTabs extends NativeBookStoreProtocolActivity implements ImmConfigConstruct.ParentObserver , IEventListener {
    protected NativeBookStoreFragmentPageAdapter pageAdapter;
    protected InnerNestedViewPager viewPager;
    protected MagicIndicator magicIndicator;
    private FeedMagicIndicatorDelegate indicatorDelegate;
    private  int scrollThreshold;
    private List<TabInfo> tabInfos = new ArrayList<>();
    private static final String TAG = NativeBookStoreTwoLevelActivityWithNewTabs.class.getSimpleName();
    protected int selectedIndex = -1;
    private ImageView rightIcon;
    private View tabsLayout;
    /**
     * Index 2 holds a drawable resource id rather than a color, because it goes to
     * setBackgroundResource. This same array is passed to the indicator delegate in setupViewPager
     * and is later rewritten in place before applyTitleColors is called.
     */
    private int[] topColors = new int[4]; //0: Indicator颜色 1:title颜色 2： tabbar背景色 3: icon颜色

    private int indicatorHeight = 0;
    /**
     * Stays "0" when no intent arguments exist, in which case switchSelectedTab matches only a tab
     * whose id is "0" or falls back to the first tab.
     */
    private String jumpSceneId = "0";
    @Override
    protected boolean handlePageResult(NativeCommonServerPage page, boolean pageRefreshed) {
        // The order matters: tabInfos must be filled before setupViewPager, because the adapter
        // and indicator delegate are built on that list, and the tab can only be switched once the
        // adapter is attached.
        buildTabs(((NativeBookStackMoreTagPage) page).tagPages);
        setupViewPager();
        switchSelectedTab(jumpSceneId);
        return true;
    }

    @Override
    protected void readIntentArgs() {
        super.readIntentArgs();
        if(intentArgs != null) {
            jumpSceneId =  intentArgs.getString("KEY_JUMP_SCENEID", "0");
        }

    }
    private int scrollY ;
    private final int STATE_NONE = -1;
    private final int STATE_TOP = 0;
    private final int STATE_SCROLLED = 1;
    private int topColorState = STATE_NONE;
    @Override
    public void changeContainerTitle(final Fragment fragment, int scrollY, boolean isInitState){
        // Scroll reports from fragments that are not the selected page are ignored, so an
        // offscreen page cannot repaint the shared bar.
        if(getContext() == null)
            return;
        if(getCurrentFragment() != fragment){
            return;
        }
        // The absolute value is taken because a first child scrolled up has a negative top. With
        // the 24dp threshold at density 3 (72px), a top of -100 gives 100 > 72, which counts as
        // scrolled.
        boolean isScrolledState = Math.abs(scrollY) > scrollThreshold;
        // A page switch passes isInitState, so the new page's palette is applied whatever the
        // previous page left in topColorState.
        if (isInitState) {
            this.topColorState = STATE_NONE;
        }
        if(isScrolledState){
            // 滑动后变色
            if (this.topColorState == STATE_SCROLLED || this.topColorState == STATE_NONE) {
                if(fragment instanceof ImmConfigConstruct.ChildConfig){
                    // 滚动之后的颜色
                    int[] topColorsScrollTop = ((ImmConfigConstruct.ChildConfig)fragment).getTopColorsScrollTop();
                    // Fragment-supplied colors are used only when exactly four values are given;
                    // otherwise the fixed defaults below apply.
                    if(topColorsScrollTop != null && topColorsScrollTop.length ==4) {
                        topColors[0] = topColorsScrollTop[0];
                        topColors[1] = topColorsScrollTop[1];
                        topColors[2] = topColorsScrollTop[2];
                        topColors[3] = topColorsScrollTop[3];
                    } else {
                        topColors[0] = getContext().getResources().getColor(R.color.common_color_blue500);    //0:indicator高亮颜色
                        topColors[1] = getContext().getResources().getColor(R.color.common_color_gray600); // 1:indicator非选中颜色
                        topColors[2] = R.drawable.skin_gray0;   // 2:tabbar背景
                        topColors[3] = getResources().getColor(R.color.common_color_gray900);   // 3:icon颜色
                    }
                }
                indicatorDelegate.setRedDotColor(((ImmConfigConstruct.ChildConfig)fragment).getRedDotColor());
                tabsLayout.setBackgroundResource(topColors[2]);
                rightIcon.setColorFilter(new LightingColorFilter(topColors[3], 0));
                indicatorDelegate.applyTitleColors();
                indicatorDelegate.setIndicatorColor(topColors[0]);
                this.topColorState = STATE_TOP;
            }
        } else {
            // 滑动前变色
            if (this.topColorState == STATE_NONE || this.topColorState == STATE_TOP) {
                if(fragment instanceof ImmConfigConstruct.ChildConfig){
                    // 滚动之前的颜色
                    int[] topColorsNoScrollTop = ((ImmConfigConstruct.ChildConfig)fragment).getTopColorsNoScrollTop();
                    if(topColorsNoScrollTop != null && topColorsNoScrollTop.length ==4) {
                        topColors[0] = topColorsNoScrollTop[0];
                        topColors[1] = topColorsNoScrollTop[1];
                        topColors[2] = topColorsNoScrollTop[2];
                        topColors[3] = topColorsNoScrollTop[3];
                    } else {
                        topColors[0] = getContext().getResources().getColor(R.color.common_color_blue500);
                        topColors[1] = getContext().getResources().getColor(R.color.common_color_gray600);
                        // The unscrolled default background differs from the scrolled one only in
                        // the drawable; the indicator, title and icon colors are the same.
                        topColors[2] = R.drawable.skin_gray100;
                        topColors[3] = getResources().getColor(R.color.common_color_gray900);
                    }
                }
                indicatorDelegate.setRedDotColor(((ImmConfigConstruct.ChildConfig)fragment).getRedDotColor());
                rightIcon.setColorFilter(new LightingColorFilter(topColors[3],0));
                indicatorDelegate.applyTitleColors();
                indicatorDelegate.setIndicatorColor(topColors[0]);
                tabsLayout.setBackgroundResource(topColors[2]);
                this.topColorState = STATE_SCROLLED;
            }
        }
    }

    @Override
    protected void setupContent() {
        selectedIndex = 0;
    }

    @Override
    protected void initViews(){
        // Removing the BELOW rule lets the pager extend under the tab bar. onViewCreated therefore
        // adds top padding to fragments that do not lay themselves out under it.
        ScreenModeUtils.changeTitleBarHeight(this, R.id.common_tab_tabs_layout);
        viewPager = (InnerNestedViewPager)findViewById(R.id.common_tab_viewpager);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lp.removeRule(RelativeLayout.BELOW);
        viewPager.setLayoutParams(lp);
        rightIcon = (ImageView) findViewById(R.id.title_right);
        rightIcon.setImageResource(R.drawable.feed_tab_search_white);

        rightIcon.setColorFilter(new LightingColorFilter(getResources().getColor(R.color.common_color_gray900),0));
        // The icon stays hidden, but changeContainerTitle still updates its tint.
        rightIcon.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rightIcon.getLayoutParams();
        marginLayoutParams.rightMargin = YWCommonUtil.dpToPx(6.0F);
        rightIcon.setLayoutParams(marginLayoutParams);
        tabsLayout = findViewById(R.id.common_tab_tabs_layout);

        View vv = findViewById(R.id.common_tab__line);
        if(vv != null) vv.setVisibility(View.GONE);
        ImageView left =(ImageView) findViewById(R.id.title_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
                EventTrackAgent.onClick(v);
            }
        });
        // The superclass setup runs only after this layout's views are found and adjusted.
        super.initViews();
    }
    public BaseFragment getCurrentFragment() {
        // The index is range-checked against the adapter, and null is returned before any tab is
        // selected or when the index is past the pages.
        if ((this.pageAdapter.getCount() > this.selectedIndex) && this.selectedIndex >= 0) {
            return this.pageAdapter.getFragmentOrNull(this.selectedIndex);
        }
        return null;
    }

    /**
     * One listener instance is shared by the activity and handed only to the currently selected
     * fragment.
     */
    private final ListViewScrollListener listViewScrollListener = new ListViewScrollListener() {
        @Override
        public void onListScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, Fragment hostFragment) {
            int scrollY;
            if(absListView != null){
                if(firstVisibleItem > 0){
                    // A list scrolled past its first item reports ten times the indicator height,
                    // which is normally well beyond the threshold. Before the first layout pass
                    // indicatorHeight is still 0, so this yields 0.
                    scrollY = indicatorHeight *10;
                } else if (absListView.getChildCount() > 0) {
                    View firstChild = absListView.getChildAt(0);
                    scrollY = firstChild != null ? firstChild.getTop() : 0;
                } else {
                    scrollY = 0;
                }
            } else {
                // Without a list view, the caller's value in firstVisibleItem is used directly as
                // the scroll offset.
                scrollY = firstVisibleItem;
            }
            Logger.i(TAG,"changeTitle scrollY:" + scrollY + " mTopColorState:" + topColorState + " firstVisibleItem:" + firstVisibleItem );
            NativeBookStoreTwoLevelActivityWithNewTabs.this.scrollY = scrollY;
            changeContainerTitle(hostFragment, NativeBookStoreTwoLevelActivityWithNewTabs.this.scrollY, false );
        }
    };

    @Override
    public ListViewScrollListener getScrollListener(BaseFragment hostFragment) {
        // Fragments other than the selected one get null and therefore no scroll listener.
        if (hostFragment == getCurrentFragment()) {
            return listViewScrollListener;
        } else return null;
    }

    @Override
    protected void startLoad() {
        loadPageData(false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onViewCreated(View v , ImmConfigConstruct.ChildConfig imm) {
        // Fragments whose config turns immersion off are padded down by the top status bar
        // dimension, plus the status bar height on KitKat and later. Left, right and bottom
        // padding are set to 0.
        boolean needImmReset = imm != null && !imm.needImm();
        if(needImmReset){
            int pl = v.getPaddingTop();
            pl += getContext().getResources().getDimensionPixelOffset(com.xx.reader.R.dimen.top_status_bar_height);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                pl += CommonConstant.statusBarHeight;

            v.setPadding(0, pl, 0, 0);
        }
    }

    /**
     * Finds the first tab whose id equals the scene id. For example, ids "10" and "20" with "20"
     * select index 1. With no match, page 0 is shown and selectedIndex is not set here.
     */
    public void switchSelectedTab(String jumpSceneId){
        if(tabInfos.size() > 0)
        {
            for(int i=0;i<tabInfos.size();i++){
                if(tabInfos.get(i).id.equals(jumpSceneId)){
                    viewPager.setCurrentItem(i);
                    this.selectedIndex = i;
                    return;
                }
            }
        }
        viewPager.setCurrentItem(0);
    }
    protected void setupViewPager() {
        // Each fragment the adapter creates is registered with this activity for color callbacks,
        // and a tag fragment also receives the page object stored under "holdpage" in its tab's
        // args.
        this.pageAdapter = new NativeBookStoreFragmentPageAdapter(this.getSupportFragmentManager(), this.tabInfos) {
            @Override
            public BaseFragment getFragment(int position) {
                BaseFragment fragment = super.getFragment(position);
                if(fragment instanceof ImmConfigConstruct.ChildConfig) {
                    ((ImmConfigConstruct.ChildConfig)fragment).setObserver(NativeBookStoreTwoLevelActivityWithNewTabs.this);
                }
                if(fragment instanceof  BookStoreMoreTagFragment){
                    NativeBasePage nativePage = (NativeBasePage) tabInfos.get(position).args.get("holdpage");
                    ((BookStoreMoreTagFragment)fragment).setHoldPage(nativePage);
                }
                return fragment;
            }
        };
        // The adapter's forwarding listener is added before the selection listener below, so it is
        // notified first.
        this.viewPager.addOnPageChangeListener(this.pageAdapter.getForwardingPageListener());


        this.magicIndicator = (MagicIndicator) findViewById(R.id.common_tab_tabs);

        // A one-shot listener records the indicator height plus the status bar height once layout
        // has measured it, then removes itself so later layouts do not recompute it.
        magicIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                indicatorHeight = magicIndicator.getHeight() + CommonConstant.statusBarHeight;
                magicIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Scroll offsets at or below 24dp keep the unscrolled palette.
        scrollThreshold = YWCommonUtil.dpToPx(24.0F);
        indicatorDelegate = new FeedMagicIndicatorDelegate(getContext(), magicIndicator, viewPager, tabInfos);

        this.viewPager.setAdapter(this.pageAdapter);
        // Only the indicator and title colors are seeded here, before the array is handed to the
        // delegate. The background and icon entries stay 0 until the first changeContainerTitle
        // call.
        topColors[0] = getContext().getResources().getColor(R.color.common_color_blue500);
        topColors[1] = getContext().getResources().getColor(R.color.common_color_gray600);
        indicatorDelegate.setTitleColors(topColors);

        // Keeps up to three pages on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(3);

        // The adapter is notified before the navigator is built, so the indicator sees the full
        // tab list.
        pageAdapter.notifyDataSetChanged();

        indicatorDelegate.initNavigator();

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // selectedIndex is updated before changeContainerTitle, so its current-fragment
                // check accepts the newly selected page. The page's last scroll offset is replayed
                // as an initial state so that the bar immediately matches that page.
                selectedIndex = position;
                BaseFragment fragment = NativeBookStoreTwoLevelActivityWithNewTabs.this.pageAdapter.getFragmentOrNull(position);
                if(fragment instanceof  ImmConfigConstruct.ChildConfig ) {
                    changeContainerTitle(pageAdapter.getFragmentOrNull(selectedIndex),
                            ((ImmConfigConstruct.ChildConfig)fragment).getLastScrollY(), true );
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Clears the list first so a reload does not duplicate tabs. Each page becomes a tag fragment
     * tab titled with className4 and keyed by classId, and it carries the page itself under
     * "holdpage" along with an empty bundle under "key_data".
     */
    protected void buildTabs(ArrayList<NativeBookStackMoreTagSinglePage> tagPages) {
        tabInfos.clear();
        for (NativeBookStackMoreTagSinglePage page : tagPages) {
            HashMap<String, Object> fragmentArgs = new HashMap<>();
            fragmentArgs.put("holdpage", page);
            fragmentArgs.put("key_data", new Bundle());
            TabInfo tabInfo = new TabInfo(BookStoreMoreTagFragment.class, null, page.className4, fragmentArgs);
            tabInfo.setId(page.classId);
            tabInfos.add(tabInfo);
        }
    }
    @Override
    protected int getLayoutId() {
        return com.xx.reader.R.layout.qr_two_level_tab_layout;
    }

    @Override
    public void doFunction(Bundle bundle) {

    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    @Override
    public void showProgress(@StringRes int resId) {
        // Shows a progress dialog with the given string resource over this activity.
        ProgressDialogHelper.show(this, resId);
    }

    @Override
    public void onUserInteraction() {
        // The interaction is reported to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}

/*
 * Hosts the free section of the book store as a ViewPager of child pages under a tab strip, a
 * search button and a top bar whose colours follow the visible child's scroll position. onCreate
 * registers a broadcast receiver, onCreateView inflates the layout once and keeps it, and
 * onViewCreated builds the pager, restores the last chosen tab and marks the tab red dot. Children
 * that implement ImmConfigConstruct.ChildConfig get this fragment as their observer and report
 * scrolling through the shared listener, which drives changeContainerTitle. Delayed messages and
 * runnables on mHandler forward visibility to the current child and refresh adverts, dialogs and
 * the entrance view. The login, advert and entrance paths also run through mHandler.
 */
package com.qq.reader.bookstore.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.Config;
import com.qq.reader.bookstore.adapter.NativeBookStoreFragmentPageAdapter;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.utils.BookStoreTableIds;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.TodayStartManager;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.bookstore.qweb.fragment.WebBrowserFragment;
import com.qq.reader.module.feed.activity.tabfragment.ILoginChangeListener;
import com.qq.reader.module.feed.activity.tabfragment.ImmConfigConstruct;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.module.feed.loader.FeedTabInfoPreloadManager;
import com.qq.reader.module.medal.MedalPopupController;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.utils.IReturnYoungerModeCallback;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.FloatingFadeAnimView;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.dialog.Dialog4TabManager;
import com.qq.reader.view.dialog.handler.MainTabDialogControl;
import com.qq.reader.view.dialog.handler.MainTabDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ChildConfig parent observer, taking scroll callbacks and padding requests from child
 * pages, and as the main-tab dialog control, naming which tab dialogs it accepts and in what
 * order.
 */
public class NativeBookStoreFreeTabFragment extends ReaderBaseFragment implements ImmConfigConstruct.ParentObserver,MainTabDialogControl{
    /**
     * Tab titles; getUnsupportIndex matches the same text as TAB_NAME_BENIFIT to find the page on
     * which the last-read reminder is not shown.
     */
    public static final String TAB_NAME_RECOMMEND = "推荐";
    public static final String TAB_NAME_BENIFIT = "福利";
    public static final String TAB_NAME_BOY = "男生";
    public static final String TAB_NAME_GIRL = "女生";
    /**
     * Tab list shared with the pager adapter, which gets it in its constructor and again in
     * refreshTab; page position i maps to tabs.get(i) in getFragment, the red-dot code and
     * dispatchLoginStateChange.
     */
    private List<TabInfo> tabs = new ArrayList<TabInfo>();


    /**
     *  ViewPager容器,此容器中添加l具体Fragment，依次有滑动另外个Fragment出现
     */
    protected NativeBookStoreFragmentPageAdapter mPagerAdapter;
    /**
     * Its height is measured once after the first layout pass to derive topBarHeight.
     */
    protected MagicIndicator mPagerSlidingTabStrip;
    private View mRootView;

    private View commonTabLine;
    protected InnerNestedViewPager mViewPager;
    private ImageView searchIv;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Index of the selected page, or -1 before any selection; getCurrentFragment treats any value
     * outside 0..count-1 as no current page.
     */
    protected int mCurFragmentIndex = -1;
    /**
     * Last offset reported by listViewScrollListener, kept so a theme change can re-derive the bar
     * colours without a new scroll event.
     */
    private int lastScrollY;
    /**
     * Four colour slots filled from the current child or from defaults; slot 2 becomes the top bar
     * background and slot 3 tints the search icon.
     */
    private int[] tabColors = new int[4];
    private View topBar;
    //需要滚动的渐变官渡
    private int topBarHeight = 0;
    /**
     * Offset above which the bar switches to its scrolled colours; this class never assigns it, so
     * with 0 any nonzero offset, e.g. a row top of -5, counts as scrolled.
     */
    private int topBarChangeEdge;
    /**
     * Page index of the tab named by the red dot's tabId, or -1 until setTabRedDot finds a match.
     */
    private int redDotIndex = -1;
    /**
     * Gate set from outside through canLatestReadBookReminderShow(boolean); IOnResume only shows
     * the reminder while it is true.
     */
    private boolean canLatestReadBookReminderShow = true;
    /**
     * Overlay shown over the pages in younger mode; IOnResume decides its visibility on every
     * resume.
     */
    private EmptyView mYoungerModeEmptyView;

    //小黄条
    private FloatingFadeAnimView mEntranceView;

    /**
     * Close button that only the operating advert path shows; a click hides the entrance and
     * records advert slot 204677 as closed, which loadOperatingAdv checks.
     */
    private View mOperatingActivityCloseView;
    /**
     * Click handler of the rookie gift entrance, rebuilt for each gift and attached only after its
     * icon loads.
     */
    private INoDoubleOnClickListener rookieEntranceClickListener;


    /**
     * Registered in bindBroadcast and unregistered in onDestroy; each action is routed to the
     * matching refresh, and any exception is caught and printed, so one failing broadcast does not
     * break the next.
     */
    BroadcastReceiver commonReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("com.xx.reader.all.adv".endsWith(action)) {
                    // Deferred to handleMessageImp as message 8012, which shows tab dialog type 16
                    // and reloads the entrance view.
                    mHandler.sendEmptyMessage(8012);
                } else if (Constant.changeRecommendAction.equals(action) || "com.qq.reader.change.mode.normal".equals(action)) {
                    refreshTab();
                } else if ("broadcast_younger_mode_change".equals(action)) {
                    refreshTab();
                } else if ("com.xx.reader.loginok".equals(action)) {
                    // Only loginSuccess is acted on; a broadcast without it, or with false,
                    // changes nothing.
                    boolean loginSuccess = intent.getBooleanExtra("loginSuccess", false);
                    boolean hasLogin = intent.getBooleanExtra("hasLogin", false);
                    if (loginSuccess) {
                        dispatchLoginStateChange(true);
                    }
                } else if ("com.xx.reader.login.out".equals(action)) {
                    dispatchLoginStateChange(false);
                } else if (Constant.discoveryNewTipAction.equals(action)){

                    setTabRedDot();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Chooses between the rookie gift and the operating advert; it runs through
     * configEntranceView, so bursts of calls collapse into one run.
     */
    private final Runnable configEntranceViewInternal = new Runnable() {
        @Override
        public void run() {
            // True exactly when the gift's guest flag differs from the login state: a guest gift
            // with no login gives (true && true), a guest gift while logged in gives (false &&
            // ...), so members only see member gifts and guests only guest gifts.
            if ((!RookieGiftHelper.getInstance().isGiftForGuest() || !LoginManager.isLogin()) && (RookieGiftHelper.getInstance().isGiftForGuest() || LoginManager.isLogin())) {
                // If no "p6" gift is returned, or the login check fails, the operating advert is
                // tried instead.
                final RookieGift gift = RookieGiftHelper.getInstance().getGift("p6", -1L);
                if (gift != null) {
                    showRookieEntrance(gift);
                    return;
                }
            }
            loadOperatingAdv();
        }
    };

    /**
     * Tells the current child page it is now visible; posted by dispatchOnResume.
     */
    private Runnable resumeTask = new Runnable() {

        @Override
        public void run() {

            BaseFragment basefragment = getCurrentFragment();
            if (basefragment != null) {
                basefragment.dispatchShow();

            }

        }

    };

    /**
     * Tells the current child page it is hidden; posted by dispatchOnPause.
     */
    private Runnable pauseTask = new Runnable() {

        @Override
        public void run() {

            BaseFragment basefragment = getCurrentFragment();
            if (basefragment != null) {
                basefragment.dispatchOnHide();

            }

        }

    };
    /**
     * States of mTopColorState, used so bar colours are reapplied only when the scrolled or
     * unscrolled state changes or after a reset to NOT_INTI.
     */
    private final int NOT_INTI=-1;
    //scrollTitle
    private final int NO_SCROLLED_TOP = 1;
    private final int SCROLLED_TOP =0;
    private int mTopColorState = NOT_INTI;
    /**
     * Handed only to the current child by getScrollListener; it turns list scroll into an offset:
     * 0 when the list has no rows, the first row's top when row 0 is visible (e.g. -40, made 40
     * later by Math.abs), and topBarHeight * 10 once row 0 is gone so the offset stays past the
     * edge.
     */
    private ListViewScrollListener listViewScrollListener = new ListViewScrollListener() {
        @Override

        public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, Fragment parent) {
            // firstVisibleItem is kept as the offset only when the list view is null.
            int mScrollY = firstVisibleItem;
            View c;
            if (view != null) {
                if (view.getChildCount() > 0) {
                    c = view.getChildAt(0);
                } else {
                    c = null;
                }
                if (c == null) {
                    mScrollY = 0;
                } else {
                    if (firstVisibleItem > 0) {
                        mScrollY = topBarHeight * 10;
                    } else {
                        mScrollY = c.getTop();
                    }
                    int top = Math.abs(c.getTop());
                    int height = c.getHeight();
                }

            }
            Logger.i(TAG, "changeTitle scrollY:" + mScrollY + " mTopColorState:" + mTopColorState + " firstVisibleItem:" + firstVisibleItem);
            lastScrollY = mScrollY;
            // The parent fragment is passed through so changeContainerTitle can ignore reports
            // from pages that are no longer current.
            changeContainerTitle(parent, lastScrollY, false);
        }
    };

    /**
     * Both pending tasks are removed before posting, so a pause and a resume within 50 ms leave
     * only the last one to run and the child never sees a stale show or hide.
     */
    private void dispatchOnPause() {
        try{
            mHandler.removeCallbacks(resumeTask);
            mHandler.removeCallbacks(pauseTask);
            mHandler.postDelayed(pauseTask, 50);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirror of dispatchOnPause; a resume quickly after a pause cancels the pending hide.
     */
    private void dispatchOnResume() {
        try {
            mHandler.removeCallbacks(resumeTask);
            mHandler.removeCallbacks(pauseTask);

            mHandler.postDelayed(resumeTask, 50);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void IOnPause() {
        super.IOnPause();
        onFragmentPause();
        dispatchOnPause();
        AdvertisementHandle.setPageVisible(3, false);
    }

    @Override
    public void IOnResume() {
        super.IOnResume();

        onFragmentResume();
        dispatchOnResume();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "showHistoryView():" + FeedTabInfoPreloadManager.getInstance().hasShowHistory());
                // The reminder needs a live activity, a preload history to show, a page other than
                // the one titled 福利, and the external gate to be open; all are checked when the
                // runnable runs, not when it is posted.
                if (getActivity() != null && !getActivity().isFinishing()
                        && FeedTabInfoPreloadManager.getInstance().hasShowHistory()
                        && mCurFragmentIndex != getUnsupportIndex()
                        && canLatestReadBookReminderShow) {
                    showLatestReadBookReminder();
                }
            }
        }, 500);
        configEntranceView();
        mHandler.sendEmptyMessageDelayed(1, 1500);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // In trial mode tab dialogs need the free tab's dialog switch; outside trial mode
                // they always run.
                if (!CommonConfig.isTrialMode() || Config.UserConfig.isTabDialogEnabled("free")) {
                    show4TabDialog(getActivity());
                }
            }
        });

        AdvertisementHandle.setPageVisible(3, true);
        boolean isYoungerModeOn = YoungerModeUtil.isYoungerModeOn();
        int sex = Config.UserConfig.getUserSex(ReaderApplication.getApplicationImp());
        // The younger-mode overlay covers the pages only when younger mode is on and either no sex
        // is stored (0) or trial mode is active; every other case hides it.
        if(isYoungerModeOn && (sex == 0 || CommonConfig.isTrialMode())){
            mYoungerModeEmptyView.setVisibility(View.VISIBLE);
        }
        else{
            mYoungerModeEmptyView.setVisibility(View.GONE);
        }
    }

    private void initTabs() {
    }

    /**
     * Pushes the tab list to the adapter again and jumps to the first page; used after mode
     * changes and after younger mode is closed.
     */
    private void refreshTab() {
        initTabs();
        mPagerAdapter.setTabInfos(tabs);
        mPagerAdapter.notifyDataSetChanged();
        // The index is reset before setCurrentItem so getCurrentFragment points at page 0 even
        // when the pager was already there and fires no page selection.
        mCurFragmentIndex = 0;
        mViewPager.setCurrentItem(0);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Removing the BELOW rule lets the pager start under the top bar instead of beneath it;
        // children that do not need immersive layout are padded down in onViewCreated(View,
        // ChildConfig).
        mViewPager = mRootView.findViewById(R.id.common_tab_viewpager);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.BELOW);
        mViewPager.setLayoutParams(layoutParams);
        // The root view is kept across view recreation, so initView can run again on the same
        // ViewPager; the previous adapter's forwarding listener is detached first so it does not
        // receive pages from the new one.
        if (mPagerAdapter != null) {
            mViewPager.removeOnPageChangeListener(mPagerAdapter.getForwardingPageListener());
        }
        // Every fragment the adapter hands out is wired to this observer and to its TabInfo by
        // position before use, whether it was just created or already existed.
        mPagerAdapter = new NativeBookStoreFragmentPageAdapter(this.getChildFragmentManager(), tabs) {

            @Override
            public BaseFragment getFragment(int position) {
                BaseFragment fragment = super.getFragment(position);
                if (fragment instanceof ImmConfigConstruct.ChildConfig) {
                    ImmConfigConstruct.ChildConfig childConfig = (ImmConfigConstruct.ChildConfig) fragment;
                    childConfig.setObserver(NativeBookStoreFreeTabFragment.this);
                    childConfig.setTabInfo(tabs.get(position));
                }
                return fragment;
            }
        };
        mPagerAdapter.setParentFragment(NativeBookStoreFreeTabFragment.this);
        mViewPager.addOnPageChangeListener(mPagerAdapter.getForwardingPageListener());
        mPagerSlidingTabStrip = mRootView.findViewById(R.id.common_tab_tabs);
        // Runs once: after the first layout gives the strip a height, the listener removes itself
        // so later layouts do not recompute topBarHeight.
        mPagerSlidingTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topBarHeight = mPagerSlidingTabStrip.getHeight() + CommonConstant.statusBarHeight;
                mPagerSlidingTabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        searchIv = mRootView.findViewById(R.id.title_right);
        searchIv.setImageResource(R.drawable.feed_tab_search_white);
        // LightingColorFilter multiplies each channel of the icon by the colour with no added
        // offset, so white pixels take exactly the gray900 colour.
        searchIv.setColorFilter(new LightingColorFilter(getResources().getColor(R.color.common_color_gray900), 0));
        searchIv.setVisibility(View.VISIBLE);
        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.goSearch(getActivity(), "");
                EventTrackAgent.onClick(v);
            }
        });
        View containerLv1 = mRootView.findViewById(R.id.common_tab_container_lv1);
        containerLv1.setPadding(YWCommonUtil.dpToPx(16.0F), 0, 0 , 0);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) searchIv.getLayoutParams();
        lp.rightMargin = YWCommonUtil.dpToPx(6.0F);
        searchIv.setLayoutParams(lp);

        // The tab is chosen before mPageChangeListener is attached, so this initial switch does
        // not write the category back or run the colour and red-dot steps of onPageSelected.
        String curCategory = Config.UserConfig.getFreeTabCategory(ReaderApplication.getApplicationImp());
        if (!TextUtils.isEmpty(curCategory)) {
            switchSelectedTab(curCategory);
        } else {
            switchSelectedTab(getDefaultCategory());
        }
        // Same reason as the adapter listener above: a rerun of initView must not leave the old
        // page listener attached.
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The category is saved by position in TodayStartManager.freeTabIds, so that
                // list's order must match the pager's pages for the restore in initView to land on
                // the same tab.
                Config.UserConfig.setFreeTabCategory(getContext(), TodayStartManager.freeTabIds.get(position));
                mCurFragmentIndex = position;
                BaseFragment baseFragment = mPagerAdapter.getFragmentOrNull(position);
                // 判断fragment是否为ChildConfig,如是设置颜色
                if (baseFragment instanceof ImmConfigConstruct.ChildConfig) {
                    ImmConfigConstruct.ChildConfig immConfig = (ImmConfigConstruct.ChildConfig) baseFragment;
                    // Uses the new page's own remembered offset, and tabChanged forces colours to
                    // be applied even if the scrolled state matches the old page.
                    int lastScrollY = immConfig.getLastScrollY();
                    changeContainerTitle(mPagerAdapter.getFragmentOrNull(position), lastScrollY, true);
                }
                hideLatestReadBookReminder();
                // Selecting a page marks its red dot clicked if the dot belongs to that tab.
                hidTabRedDot(position);

            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        topBar = mRootView.findViewById(R.id.common_tab_tabs_layout);
        View view = mRootView.findViewById(R.id.common_tab__line);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // Adjusts the tab bar layout height to the screen mode.
        ScreenModeUtils.changeTitleBarHeight(mRootView, R.id.common_tab_tabs_layout);
        mEntranceView = mRootView.findViewById(com.xx.reader.R.id.operating_activity_entrance);
        mOperatingActivityCloseView = mRootView.findViewById(com.xx.reader.R.id.operating_activity_close_view);
        mOperatingActivityCloseView.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                hideEntranceView();
                // Records the advert slot as closed so later loadOperatingAdv calls hide the
                // entrance at once.
                Advertisement.setClosed(getApplicationContext(), "204677");
            }
        });

        mYoungerModeEmptyView =  mRootView.findViewById(com.xx.reader.R.id.empty_younger_mode);
        // Closing younger mode from the overlay reloads the tabs only when the callback reports
        // error code 0.
        mYoungerModeEmptyView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoungerModeUtil.closeYoungerMode(getActivity(),new IReturnYoungerModeCallback() {
                    @Override
                    public void onResult(int errorcode) {
                        //关闭成功
                        if (errorcode == 0) {
                            refreshTab();
                        }
                    }
                });
                EventTrackAgent.onClick(v);
            }
        });
    }


    /**
     * Notifies only pages the adapter has already created; getFragmentOrNull returns null for
     * others, which the instanceof check skips.
     */
    private void dispatchLoginStateChange(boolean login) {
        int fragmentCount = tabs.size();
        for (int i = 0; i < fragmentCount; i++) {
            BaseFragment fragment = mPagerAdapter.getFragmentOrNull(i);
            if (fragment instanceof ILoginChangeListener) {
                if (login) {
                    ((ILoginChangeListener) fragment).onLogin();
                } else {
                    ((ILoginChangeListener) fragment).onLogout();
                }
            }
        }
        clearRedDot();

        // Advert red points are refreshed after every login or logout, whether or not any page
        // listened.
        AdvertisementRedPointHandler.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here, once per fragment instance, and removed in onDestroy.
        initTabs();
        bindBroadcast();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle bundle) {

        // The layout is inflated only the first time and reused afterwards; it is inflated without
        // a parent, so no layout params are taken from the container.
        if (mRootView == null) {
            mRootView = inflater
                    .inflate(com.xx.reader.R.layout.qr_book_free_tab_layout, null);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initView must run first: it creates the adapter and sets mCurFragmentIndex, which
        // setTabRedDot needs to hide a dot on the tab already shown.
        initView();
        setTabRedDot();
    }

    /**
     * Picks the first tab when nothing was saved: free-tab preference 1 gives freeTableId3, 2
     * gives freeTableId4 and 3 keeps freeTableId2; any value outside 1..3 falls back to the gender
     * preference, where "2" gives freeTableId4, "1" gives freeTableId3 and anything else,
     * including an unparsable value read as 0, keeps freeTableId2.
     */
    private String getDefaultCategory() {
        String category = BookStoreTableIds.Free.freeTableId2;
        int userType = Config.UserConfig.getFreeTabPreference(ReaderApplication.getApplicationImp());
        if (userType > 0 && userType <= 3) {
            if (userType == 1) {
                category = BookStoreTableIds.Free.freeTableId3;
            } else if (userType == 2) {
                category = BookStoreTableIds.Free.freeTableId4;
            }
        } else {
            userType = Utility.parseInt(Config.UserConfig.getGenderPreference(ReaderApplication.getApplicationImp()), 0);
            if (userType == 2) {
                category = BookStoreTableIds.Free.freeTableId4;
            } else if (userType == 1) {
                category = BookStoreTableIds.Free.freeTableId3;
            }
        }
        return category;
    }


    /**
     * 根据当前fragment的滚动位置切换顶部栏配色
     *
     */
    @Override
    public void changeContainerTitle(Fragment fragment, int lastScrollY, boolean tabChanged) {
        // Every scroll report also re-arms the entrance refresh; the 100 ms debounce in
        // configEntranceView keeps this from reloading the entrance on each scroll event.
        configEntranceView();
        if (getContext() == null){
            return;
        }
        // Reports from pages that are not current are dropped, so an off-screen page cannot
        // recolour the bar.
        if (getCurrentFragment() != fragment) {
            return;
        }
        lastScrollY = Math.abs(lastScrollY);
        if (tabChanged) {
            mTopColorState = NOT_INTI;
        }
        // Applies colours only on a state transition: with edge 0, an offset of 30 from the
        // unscrolled state applies the scrolled colours and sets SCROLLED_TOP, and a following
        // offset of 50 does nothing.
        if (lastScrollY > topBarChangeEdge) {
            if (mTopColorState != SCROLLED_TOP || mTopColorState == NOT_INTI) {
                // A page that is not a ChildConfig leaves tabColors as they were and only the
                // stored values are reapplied.
                if (fragment instanceof ImmConfigConstruct.ChildConfig) {
                    ImmConfigConstruct.ChildConfig childConfig = (ImmConfigConstruct.ChildConfig) fragment;
                    int[] colors;
                    // Child colours are used only when the page supplies exactly four; otherwise
                    // the built-in defaults are loaded.
                    if ((colors = childConfig.getTopColorsScrollTop()) != null && colors.length == 4) {
                        tabColors[0] = colors[0];
                        tabColors[1] = colors[1];
                        tabColors[2] = colors[2];
                        tabColors[3] = colors[3];
                    } else {
                        //恢复默认
                        tabColors[0] = getContext().getResources().getColor(R.color.common_color_blue500);
                        tabColors[1] = getContext().getResources().getColor(R.color.common_color_gray600);
                        // The default slot 2 is a drawable resource id, while a child may supply a
                        // plain colour there.
                        tabColors[2] = R.drawable.skin_gray0;
                        tabColors[3] = getResources().getColor(R.color.common_color_gray900);
                    }
                }
                // setBackgroundResource is tried first for a resource id; if that fails the same
                // int is applied as a colour, so slot 2 can carry either kind of value.
                try {
                    topBar.setBackgroundResource(tabColors[ 2]);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    topBar.setBackgroundColor(tabColors[ 2]);
                }
                searchIv.setColorFilter(new LightingColorFilter(tabColors[ 3], 0));
                mTopColorState = SCROLLED_TOP;
            }
        } else {
            if (mTopColorState != NO_SCROLLED_TOP || mTopColorState == NOT_INTI) {
                if (fragment instanceof ImmConfigConstruct.ChildConfig) {
                    ImmConfigConstruct.ChildConfig childConfig = (ImmConfigConstruct.ChildConfig) fragment;
                    int[] colors;
                    if ((colors = childConfig.getTopColorsNoScrollTop()) != null && colors.length == 4) {
                        tabColors[0] = colors[0];
                        tabColors[1] = colors[1];
                        tabColors[2] = colors[2];
                        tabColors[3] = colors[3];
                    } else {
                        //恢复默认
                        tabColors[0] = getContext().getResources().getColor(R.color.common_color_blue500);
                        tabColors[1] = getContext().getResources().getColor(R.color.common_color_gray600);
                        tabColors[2] = R.drawable.translucent;
                        tabColors[3] = getResources().getColor(R.color.common_color_gray900);

                    }
                }
                // Same resource-then-colour fallback as in the scrolled branch, catching only
                // Resources.NotFoundException here.
                try {
                    topBar.setBackgroundResource(tabColors[2]);
                } catch (Resources.NotFoundException e) {
                    e.getLocalizedMessage();
                    topBar.setBackgroundColor(tabColors[2]);
                }
                searchIv.setColorFilter(new LightingColorFilter(tabColors[3], 0));
                mTopColorState = NO_SCROLLED_TOP;
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Pairs with the registration in bindBroadcast; no unregistration is attempted when
            // the fragment is already detached.
            ReceiverMonitor.unregisterReceiver(activity, commonReceiver);
        }
    }

    /**
     * Back is always consumed: the current child first handles it through onBackPress, and when
     * that returns false the MainActivity host switches to the "bookstand_tab" tab. Menu is
     * consumed too; other keys are left to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean canBack = true;
            // The index is range-checked so a back press before any page selection does not ask
            // the adapter for page -1.
            if (mPagerAdapter != null && mPagerAdapter.getCount() > mCurFragmentIndex && mCurFragmentIndex >= 0) {
                BaseFragment childFrag = mPagerAdapter.getFragmentOrNull(mCurFragmentIndex);
                if (childFrag != null) {
                    canBack = childFrag.onBackPress();
                }
            }
            if (!canBack && getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).goOtherTabWithOutUser("bookstand_tab");
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return false;
    }


    @Override
    public void onSameTabClick() {
        super.onSameTabClick();
        if (mPagerAdapter != null) {
            BaseFragment fragment = mPagerAdapter.getFragmentOrNull(mCurFragmentIndex);
            if (fragment != null) {
                fragment.dispatchSameFragmentClick();
            }
        }
    }

    public void setTitleHide(Boolean isHide, WebBrowserFragment fragment) {
    }

    /**
     * Cancels any pending show (message 10020) on the MainActivity handler and then sends the hide
     * message 10021; nothing happens under another host activity.
     */
    public void hideLatestReadBookReminder() {
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MainActivity) {
            Handler handler = ((MainActivity)getActivity()).getHandler();
            if (handler.hasMessages(10020)) {
                handler.removeMessages(10020);
            }
            handler.sendEmptyMessage(10021);
        }
    }

    /**
     * Sends message 10020 to the MainActivity handler, the same message hideLatestReadBookReminder
     * cancels.
     */
    public void showLatestReadBookReminder() {
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MainActivity) {
            Handler handler = ((MainActivity)getActivity()).getHandler();
            handler.sendEmptyMessage(10020);
        }
    }

    /**
     * Sign-in when the build offers QQ only (CommonConstant.Config.qqLoginOnly): the hosting
     * screen's sign-in screen showing the QQ login type (1).
     */
    private void startLoginQQOnly() {
        ReaderBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.startLogin(1, -1, false);
        }
    }

    /**
     * Looks up the valid red dot stored under key 204663; each call repeats the lookup, so a dot
     * that becomes invalid between calls returns null.
     */
    private RedDot getRedDot() {
        return RedDotManager.getInstance().getValidDot("204663");
    }

    /**
     * Finds the tab named by the dot's extra JSON, e.g. {"tabId":"x"} with tab ids [a, x] gives
     * redDotIndex 1; a tabId missing from the JSON throws JSONException, which is caught and
     * leaves everything unchanged.
     */
    private void setTabRedDot(){
        if (getRedDot() != null) {
            try {

                String tabId = new JSONObject(getRedDot().getExtra()).getString("tabId");
                if (!TextUtils.isEmpty(tabId)) {
                    int len = tabs.size();
                    for (int i = 0; i < len; i++) {
                        TabInfo tabInfo = tabs.get(i);
                        if (!TextUtils.isEmpty(tabInfo.getId())) {
                            if (tabInfo.getId().equals(tabId)) {
                                redDotIndex = i;
                                // 当前页面为红点展示页，直接隐藏
                                if (getRedDot() != null) {
                                    // When the user is already on the dot's tab, the dot is marked
                                    // clicked at once instead of waiting for a page selection.
                                    if (mCurFragmentIndex == redDotIndex) {
                                        hidTabRedDot(redDotIndex);
                                    }
                                }
                                //     保存红点
                                if (getRedDot() != null) {
                                    RedDotManager.getInstance().saveDot(getRedDot());
                                }
                                break; // 处理完后退出
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the dot clicked and saves it with flag false when its tabId equals page i's id; a
     * missing tabId becomes an empty string here. i must be a valid index into tabs.
     */
    private void hidTabRedDot(int i){
        String tabId = "";
        RedDot redDot = getRedDot();
        if(redDot != null){

            try {
                tabId = new JSONObject(redDot.getExtra()).optString("tabId","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (tabId.equals(tabs.get(i).id)) {
                redDot.setClicked(true);
                RedDotManager.getInstance().saveDotWithFlag(redDot, false);
            }
        }
    }

    private void clearRedDot() {
    }

    /**
     * Returns null when there is no adapter yet, when the index is outside the page range, or when
     * that page has not been created.
     */
    public BaseFragment getCurrentFragment() {
        if(mPagerAdapter == null){
            return null;
        }
        if (mPagerAdapter.getCount() <= mCurFragmentIndex || mCurFragmentIndex < 0) {
            return null;
        }
        return mPagerAdapter.getFragmentOrNull(mCurFragmentIndex);

    }


    /**
     * Seven actions feed commonReceiver; registration is skipped if the fragment has no activity
     * yet.
     */
    private void bindBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xx.reader.all.adv");
        intentFilter.addAction(Constant.changeRecommendAction);
        intentFilter.addAction("com.xx.reader.loginok");
        intentFilter.addAction("com.xx.reader.login.out");
        intentFilter.addAction("broadcast_younger_mode_change");
        intentFilter.addAction(Constant.discoveryNewTipAction);
        intentFilter.addAction("com.qq.reader.change.mode.normal");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ReceiverMonitor.registerReceiver(activity, commonReceiver, intentFilter);
        }
    }

    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {

            @Override
            public void onPreThemeChanged() {

            }

            @Override
            public void onPostThemeChanged() {
                // After a theme change, tabChanged resets the colour state so the current page's
                // colours and the last offset are applied again.
                changeContainerTitle(getCurrentFragment(), lastScrollY, true);
            }
        };
    }

    /**
     * External gate checked by the delayed reminder runnable in IOnResume.
     */
    public void canLatestReadBookReminderShow(boolean isShow) {
        canLatestReadBookReminderShow = isShow;
    }

    /**
     * 回调scrollListener
     */
    @Override
    public ListViewScrollListener getScrollListener(BaseFragment object) {
        // Only the current page gets the scroll listener; other pages get null and so never report
        // scrolling.
        if (object == getCurrentFragment()) {
            return listViewScrollListener;
        }
        return null;
    }

    /**
     * 设置view偏移量，配合immconstruct使用
     */
    @Override
    public void onViewCreated(View view, ImmConfigConstruct.ChildConfig object) {
        // Pages that do not use immersive layout are pushed below the overlapping top bar: e.g.
        // padding 10 plus a title bar of 48 px and a status bar of 24 px gives top padding 82.
        // Left, right and bottom padding are set to 0.
        if (object != null && !object.needImm()) {
            int top = view.getPaddingTop();
            top+= getContext().getResources().getDimensionPixelOffset(R.dimen.refresh_titlebarheight)
                    + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? CommonConstant.statusBarHeight : 0);
            view.setPadding(0, top, 0, 0);
        }
    }

    public void switchSelectedTab(String tabId) {
        // A tabId not found in freeTabIds gives -1 and keeps the previous index.
        int postion =  TodayStartManager.freeTabIds.indexOf(tabId);
        if(postion >= 0 && postion < TodayStartManager.freeTabIds.size()){
            // 切换到此item
            mCurFragmentIndex = postion;
        }
        if (mViewPager!=null){
            // ViewPager clamps the requested item to the adapter's range, so in younger mode the
            // index is read back: asking for page 2 with a single page leaves page 0 selected and
            // stored.
            mViewPager.setCurrentItem(mCurFragmentIndex);
            if(YoungerModeUtil.isYoungerModeOn()){
                mCurFragmentIndex =  mViewPager.getCurrentItem();
            }
        }
    }

    /**
     * Index of the first tab titled 福利, or -1 when none exists.
     */
    public int getUnsupportIndex() {
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            String text = tabs.get(i).getTitle();
            if ("福利".equals(text)) {
                return i;
            }
        }
        return -1;
    }


    public void show4TabDialog(Activity activity) {
        // Shows any pending tab dialogs this fragment accepts.
        MainTabDialogHelper.showTabDialogs(this,activity);
    }

    @Override
    public void show4TabDialog(Activity activity,int type) {
        MainTabDialogHelper.showTabDialogOfType(this,activity,type);
    }

    @Override
    public int getSupportDialogType() {
        // Dialog types accepted by this tab: the shared excluded mask plus bit 0x10000 (65536).
        return Dialog4TabManager.EXCLUDED_MASK | 0x10000;
    }



    /**
     * 弹窗优先级
     */
    @Override
    public int[] getSupportDialogOrder() {
        // Order in which accepted dialog types are tried; it includes 65536, the bit added in
        // getSupportDialogType, and 16, the type requested by message 8012.
        return new int[]{4096, 4, 8, 32, 1, 65536, 16, 2, 512, 16384};
    }

    @Override
    public void showProgress(@StringRes int messageId) {
        // Shows a progress dialog owned by this fragment, with the given string resource as its
        // message.
        ProgressDialogHelper.show(this, messageId);
    }
    /**
     * 延迟刷新运营入口
     */
    private void configEntranceView() {
        // Debounce: each call cancels the pending run and reschedules it 100 ms later, so a stream
        // of scroll callbacks leads to one entrance refresh after scrolling pauses.
        mHandler.removeCallbacks(configEntranceViewInternal);
        mHandler.postDelayed(configEntranceViewInternal, 100);
    }


    /**
     * The advert handler gets the first chance at the click; only when it returns false is the
     * advert's jump URL opened, with any error printed and ignored. Does nothing when detached.
     */
    final void handleOpratingAdvViewOnClick(Advertisement advertisement) {
        if(getActivity() == null){
            return;
        }
        if (!AdvertisementHandle.handleAdvClick(getActivity(), advertisement)) {
            String url = advertisement.getJumpUrl();
            try {
                URLCenter.excuteURL(getActivity(), url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 运营活动入口
    private void loadOperatingAdv() {
        // A closed slot hides the entrance before any advert lookup, so a closed advert stays
        // hidden until the closed flag changes.
        if (Advertisement.isClosed(getApplicationContext(), "204677")) {
            hideEntranceView();
            return;
        }
        List<Advertisement> feedOperatingAdv = AdvertisementHandle.getInstance(getApplicationContext()).getAdvertisements("204677");
        if (feedOperatingAdv != null && feedOperatingAdv.size() > 0) {
            // Only the first advert of slot 204677 is used; an empty or null list hides the
            // entrance.
            final Advertisement advertisement = feedOperatingAdv.get(0);
            String imgUrl = advertisement.getImageUrl();
            YWImageLoader.displayImageWithConfigAndListener(mEntranceView, imgUrl, YWImageOptionUtil.getInstance().plainDefaultConfig(), new OnImageListener() {
                @Override
                public void onSuccess(@NotNull Drawable drawable) {
                    // 只有点击类型为0或2时展示入口
                    int clickType = advertisement.getClickType();
                    // The entrance becomes visible only for click types 0 and 2, but onAdvShown is
                    // still reported for any loaded image, with its errors ignored.
                    switch (clickType) {
                        case 0:
                            showOperatingEntranceView();
                            break;
                        case 2:
                            showOperatingEntranceView();
                            break;
                        default:
                            break;
                    }
                    try {
                        AdvertisementHandle.onAdvShown(advertisement);
                    } catch (Exception e) {
                        // ignore
                    }
                }

                @Override
                public void onFail(@NotNull String s) {
                    // The hide is posted to mHandler so it runs on the handler's thread even if
                    // the loader reports failure elsewhere.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideEntranceView();
                        }
                    });
                }
            });
            StatisticsBinder.bindStatistical(mEntranceView, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("cl", "204677");
                    dataSet.put("dt", "aid");
                    dataSet.put("did", String.valueOf(advertisement.getId()));
                }
            });
            // If login is required and the user is logged out, the click is turned into message
            // 300026 whose task replays the click only when the login result is 1; any other
            // result drops the click.
            mEntranceView.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(final View v) {
                    // 未登录且广告开启了只有登录才能访问，则执行登录
                    if (!LoginManager.isLogin() && advertisement.needLogin()) {
                        Message message = mHandler.obtainMessage();
                        message.obj = new ILoginNextTask() {
                            @Override
                            public void onNextStep(int loginResult) {
                                if (loginResult == 1) {
                                    handleOpratingAdvViewOnClick(advertisement);
                                }
                            }
                        };
                        message.what = 300026;
                        mHandler.sendMessage(message);
                    } else {
                        handleOpratingAdvViewOnClick(advertisement);
                    }
                }
            });
        } else {
            hideEntranceView();
        }
    }

    /**
     * Shows the rookie gift entrance once its icon loads; if the view is not inflated yet, nothing
     * happens.
     */
    private void showRookieEntrance(final RookieGift gift) {
        if (mEntranceView == null) {
            return;
        }
        // This is built on every call and attached once the gift icon has loaded.
        rookieEntranceClickListener = new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                try {
                    RookieGiftHelper.getInstance().receiveGift(getActivity(), gift);
                    Map<String, String> params = new HashMap<>();
                    params.put("origin", String.valueOf(gift.giftId));
                    RDM.stat("event_A262", params, ReaderApplication.getApplicationImp());
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                }
            }
        };
        mEntranceView.clearAnimation();
        // The -1 and 0 arguments are the placeholder settings passed to the loader; the success
        // callback posts the view changes to mHandler.
        YWImageLoader.displayImageWithPlaceholders(mEntranceView, gift.iconUrl, -1, 0, 0, new OnImageListener() {
            @Override
            public void onSuccess(@NotNull Drawable drawable) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mEntranceView.getVisibility() != View.VISIBLE) {
                            mEntranceView.setVisibility(View.VISIBLE);
                        }
                        mEntranceView.setOnClickListener(rookieEntranceClickListener);
                        // The rookie entrance hides the close button that the operating advert
                        // path may have shown.
                        if (mOperatingActivityCloseView != null && mOperatingActivityCloseView.getVisibility() != View.GONE) {
                            mOperatingActivityCloseView.setVisibility(View.GONE);
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("origin", String.valueOf(gift.giftId));
                        // Records event_A261 with the gift id once the icon is displayed; a click
                        // records event_A262 after asking RookieGiftHelper to receive the gift,
                        // with errors logged.
                        RDM.stat("event_A261", params, ReaderApplication.getApplicationImp());
                    }
                });
            }

            @Override
            public void onFail(@NotNull String s) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideEntranceView();
                    }
                });
            }
        });
        StatisticsBinder.bindStatistical(mEntranceView, new DefaultItemStat("giftid", String.valueOf(gift.giftId)));
    }

    // 小黄条
    private void showOperatingEntranceView() {
        // Makes the entrance and its close button visible and clears any running animation on the
        // entrance.
        if (mEntranceView != null) {
            mEntranceView.setVisibility(View.VISIBLE);
            mEntranceView.clearAnimation();
        }
        if (mOperatingActivityCloseView != null){
            mOperatingActivityCloseView.setVisibility(View.VISIBLE);
        }
    }

    // fragment加载消息
    @Override
    protected boolean handleMessageImp(Message msg) {
        // Returns true for the three messages handled here and defers others to the base class.
        boolean isReDo = false;
        switch (msg.what) {
            case 1:
                // Message 1 refreshes adverts and fetches the medal popup only when the network is
                // up; it is still reported as handled when offline.
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    AdvertisementHandle.getInstance(getApplicationContext()).refreshAdvertisements();
                    MedalPopupController.getPopupMedal();
                }
                isReDo = true;
                break;
            case 300026:
                ILoginNextTask netTask = (ILoginNextTask) msg.obj;
                // The task stored here runs after login finishes, which is how an entrance click
                // resumes after sign-in.
                setLoginNextTask(netTask);
                // Builds that offer QQ sign-in only go through startLoginQQOnly; all others use
                // the standard login flow.
                if (CommonConstant.Config.qqLoginOnly) {
                    startLoginQQOnly();
                } else {
                    startLogin();
                }
                isReDo = true;
                break;
            case 8012:
                // Same trial-mode gate as in IOnResume, then dialog type 16 is requested before
                // the entrance is refreshed with the new advert data.
                if (!CommonConfig.isTrialMode() || Config.UserConfig.isTabDialogEnabled("free")) {
                    show4TabDialog(getActivity(), 16);
                }
                configEntranceView();
                isReDo = true;
                break;
            default:
                isReDo = super.handleMessageImp(msg);
                break;
        }
        return isReDo;
    }


    // 运营活动入口隐藏
    public void hideEntranceView() {
        // Hides the entrance and its close button; safe to call before the views exist, since both
        // are null-checked.
        Logger.i(TAG, "hideEntranceView", true);
        if (mEntranceView != null) {
            mEntranceView.setVisibility(View.GONE);
            mEntranceView.clearAnimation();
        }
        if (mOperatingActivityCloseView != null){
            mOperatingActivityCloseView.setVisibility(View.GONE);
        }
    }

    private static final String TAG = NativeBookStoreFreeTabFragment.class
            .getSimpleName();




}

/*
 * Hosts a horizontal tab strip over a ViewPager whose pages are built from a shared list of
 * FeedTabInfo and switched as the user picks tabs. onCreate builds the tab loader and reads any
 * requested tab and sub-tab from the arguments; onViewCreated runs initView, which wires the pager
 * adapter and navigator and then fills mTabInfos from preloaded data or through the loader's
 * handler message. bindViewOnDataReady then refreshes both adapters, picks the selected index and
 * paints the top bar. Scroll reports from child pages arrive through InnerListViewScrollListener
 * or changeContainerTitle as a 0..1 fraction that sets the background alpha and chooses between
 * two colour sets. Pending jump fields are shared by findSelectedIndex, bindFragmentArgs and
 * checkJumpSubFrgPagerIndex, and each one clears them once it has used them.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.api.IAppClientApi;
import com.qq.reader.gift.IDoRookieGiftRefresh;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.GiftEventReceiver;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.ixlefen.component.router.YWRouter;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.feed.ad.MantleAdManager;
import com.qq.reader.module.feed.loader.FeedTabInfoHandler;
import com.qq.reader.module.feed.loader.FeedTabInfoPreloadManager;
import com.qq.reader.module.feed.subtab.monthly.FeedTabMonthFragment;
import com.qq.reader.module.feed.widget.tabs.ArcPageIndicator;
import com.qq.reader.module.feed.widget.tabs.DefaultIndicatorView;
import com.qq.reader.module.feed.widget.tabs.FeedCommonPagerTitleView;
import com.qq.reader.module.feed.widget.tabs.ICombinationIndicator;
import com.qq.reader.module.feed.widget.tabs.PagAnimPageIndicator;
import com.qq.reader.module.feed.widget.tabs.SimpleTitlePositionProvider;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.dialog.handler.MainTabDialogControl;
import com.qq.reader.view.dialog.handler.MainTabDialogHelper;
import com.qq.reader.widget.adapter.SlipedFragmentStatePagerAdapter;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWDeviceUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public abstract class AbsTabContainerFragment extends ReaderBaseFragment
        implements ViewPager.OnPageChangeListener, AbsTabFragmentParent, MainTabDialogControl, IDoRookieGiftRefresh
{
    public static final String SERVER_URL = "SERVER_URL";
    private static final String TAG = "AbsTabContainer";
    protected View mRootView;
    /**
     * FragmentAdapter holds this same list instance, so clearing, refilling or reordering it here
     * changes what the pager shows once notifyDataSetChanged runs.
     */
    protected final List<FeedTabInfo> mTabInfos = new ArrayList<FeedTabInfo>();
    protected FragmentAdapter mPagerAdapter;
    private ImageView leftIcon;
    private ImageView rightIcon;
    protected WebAdViewPager mViewPager;
    private ViewGroup mStripContainer;
    private ViewGroup tabContainer;
    private ImageView tabContainerImageBg;
    private DataSetObserver tabDataSetObserver;
    /**
     * jumpTabId is cleared by findSelectedIndex as soon as it has picked the page. jumTabIdCopy
     * stays set until bindFragmentArgs or checkJumpSubFrgPagerIndex has delivered jumpSubTabIndex
     * to that tab's fragment.
     */
    private String jumpTabId = "", jumTabIdCopy = "";
    /**
     * -1 means no sub-tab jump is pending; every consumer resets it to -1 after use.
     */
    private int jumpSubTabIndex = -1;

    /**
     * Pixel height of the top bar. It is passed to member fragments as their top offset and used
     * as the divisor that turns a scroll distance into a 0..1 fraction; switchImmerseMode replaces
     * it with the measured height.
     */
    protected int topBarHeight;
    /**
     * Copy of the height computed in onCreate, restored by calledOnPageSelected whenever
     * topBarHeight has become 0.
     */
    private  int defaultTopBarHeightWithStatusBar;

    /**
     * Index into mTabInfos of the selected page; getCurrentFragment and getCurrentTabInfo both
     * read it.
     */
    protected int currentPosition;
    /**
     * Scroll distance in pixels (24dp, set in onCreate) over which the raw-offset path of
     * InnerListViewScrollListener goes from transparent to opaque.
     */
    private int topBarChangeEdge = 0;

    protected CommonNavigator commonNavigator;

    protected CommonNavigatorAdapter commonNavigatorAdapter;

    /**
     * Title views in the order the navigator created them. The list is cleared on every pager data
     * change so its indexes line up with mTabInfos again.
     */
    private List<FeedCommonPagerTitleView> titleViews = new ArrayList<>();

    /**
     * Dialog order and dialog type both come from MainTabDialogHelper's defaults for this
     * fragment.
     */
    public int[] getSupportDialogOrder() {
        return MainTabDialogHelper.getDefaultDialogOrder(this);
    }

    public int getSupportDialogType() {
        return MainTabDialogHelper.getDefaultDialogType(this);
    }

    public boolean isNeedShowBrandExpansion(Activity activity) {
        return super.isNeedShowBrandExpansion(activity);
    }

    /**
     * Lets MainTabDialogHelper show the tab dialogs this fragment supports, in its order, on the
     * given activity.
     */
    public void show4TabDialog(Activity activity) {
        MainTabDialogHelper.showTabDialogs(this,activity);
    }

    /**
     * Shows only the dialog of type i through MainTabDialogHelper.
     */
    public void show4TabDialog(Activity activity,int i) {
        MainTabDialogHelper.showTabDialogOfType(this,activity,i);
    }

    /**
     * Default strip indicator: an arc with a 3dp stroke. Subclasses may override this. Its initial
     * blue is replaced by the selected text colour in changeTabUiOnPageSelected.
     */
    protected IPagerIndicator createTabIndicator(Context context) {
        ArcPageIndicator indicator = new ArcPageIndicator(context);
        indicator.setColor(getResources().getColor(R.color.common_color_blue500));
        indicator.setStrokeWidth(YWCommonUtil.dpToPx(3));
        return indicator;
    }

    /**
     * There is a single instance so refreshTabInfoWithNet can cancel a pending run before posting
     * again. Calls made within the delay collapse into one load, and the last forceRefresh value
     * wins.
     */
    private RefreshRunnable reFreshRun = new RefreshRunnable();

    /**
     * Time of the last adapter notify. onPageSelected defers saving the selected id for one second
     * after it.
     */
    long lastNotifyDataSetChange = System.currentTimeMillis();

    /**
     * Posted 50 ms after dispatchOnResume; tells the current page's fragment that it is shown, if
     * that fragment exists.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            BaseFragment f = getCurrentFragment();
            if (f != null) {
                f.dispatchShow();
            }
        }
    };

    /**
     * Posted 50 ms after dispatchOnPause; tells the current page's fragment that it is hidden.
     */
    private Runnable pauseTask = new Runnable() {
        @Override
        public void run() {
            BaseFragment f = getCurrentFragment();
            if (f != null) {
                f.dispatchOnHide();
            }
        }
    };
    /**
     * Deferred save of the current tab's id. It reads the tab at run time, not at post time.
     * onPageSelected posts it, and bindViewOnDataReady and onActivityResult cancel it.
     */
    private Runnable obtainLastSelectedIdRun = new Runnable() {
        @Override
        public void run() {
            try {
                FeedTabInfo feedTabInfo = getCurrentTabInfo();
                if (feedTabInfo != null) {
                    mTabLoader.saveSelectedId(feedTabInfo.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both tasks are removed before posting, so only the most recent of pause or resume within 50
     * ms reaches the page. For example, a pause followed by a resume 20 ms later yields only
     * dispatchShow.
     */
    private void dispatchOnPause() {
        try {
            mHandler.removeCallbacks(resumeTask);
            mHandler.removeCallbacks(pauseTask);
            mHandler.postDelayed(pauseTask, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchOnResume() {
        try {
            mHandler.removeCallbacks(resumeTask);
            mHandler.removeCallbacks(pauseTask);
            mHandler.postDelayed(resumeTask, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a pending sub-tab index only when the current page's fragment exists and its
     * TAB_INFO_ID equals the current tab's id. Otherwise it returns with the jump still pending,
     * and the call from calledOnPageSelected retries it later. Only FeedTabMonthFragment receives
     * the index, but the pending state is cleared for any matching fragment.
     */
    private void checkJumpSubFrgPagerIndex() {
        if (jumpSubTabIndex != -1) {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment == null) {
                return;
            }
            FeedTabInfo current = getCurrentTabInfo();
            if (current != null) {
                String currentId = current.getId();
                if (currentFragment != null && currentId.equals(currentFragment.getHashArguments().get("TAB_INFO_ID"))) {
                    if (currentFragment instanceof FeedTabMonthFragment) {
                        currentFragment.getHashArguments().put("main_tab_tag_lv3", jumpSubTabIndex);
                        ((FeedTabMonthFragment) currentFragment).setCurrentTabIndex(jumpSubTabIndex, true);
                    }
                    jumpSubTabIndex = -1;
                    jumpTabId = "";
                    jumTabIdCopy = "";
                }
            }

        }
    }

    /**
     * Creates page fragments by reflection from FeedTabInfo.cls and uses the FeedTabInfo objects
     * as item keys, so a page's position is found again by looking it up in the shared list.
     */
    public static final class FragmentAdapter extends
            SlipedFragmentStatePagerAdapter<FeedTabInfo> {

        /**
         * The container's mTabInfos, so the count and the keys follow that list directly.
         */
        private List<FeedTabInfo> tabInfos;
        private AbsTabContainerFragment container;

        public FragmentAdapter(FragmentManager fm,
                               List<FeedTabInfo> tabInfos, AbsTabContainerFragment container) {
            super(fm);
            this.tabInfos = tabInfos;
            this.container = container;
        }


        @Override
        public int getCount() {
            return tabInfos.size();
        }

        @Override
        public BaseFragment getFragment(int position) {
            BaseFragment fragment = null;
            if (tabInfos.size() <= position) {
                return null;
            }
            FeedTabInfo feedTabInfo = tabInfos.get(position);
            if (feedTabInfo == null) {
                return null;
            }

            Class fragmentClass = feedTabInfo.cls;
            try {
                fragment = (BaseFragment) fragmentClass.newInstance();
                bindFragmentArgs(fragment, feedTabInfo);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return fragment;
        }

        /**
         * The args map is created once per FeedTabInfo and kept on it, so TAB_INFO_ID and any
         * main_tab_tag_lv3 stay in the map the fragment receives. With jumTabIdCopy "x" and
         * jumpSubTabIndex 2, the fragment for tab "x" gets main_tab_tag_lv3=2, and the jump is
         * cleared so checkJumpSubFrgPagerIndex does not repeat it.
         */
        protected void bindFragmentArgs(BaseFragment fragment, FeedTabInfo info) {
            if (info.args == null) {
                info.args = new HashMap<String, Object>();
            }
            info.args.put("TAB_INFO_ID", info.getId());
            if (info.getId().equals(container.jumTabIdCopy)
                    && container.jumpSubTabIndex != -1) {
                info.args.put("main_tab_tag_lv3", container.jumpSubTabIndex);
                container.jumpSubTabIndex = -1;
                container.jumTabIdCopy = "";
            }

            fragment.setHashArguments(info.args);
            // Member fragments get the current top bar height as their offset and this container
            // as their create observer.
            if (fragment instanceof IFeedTabContainerMemberFrag) {
                ((IFeedTabContainerMemberFrag) fragment).configTopBarOffset(container.topBarHeight);
                ((IFeedTabContainerMemberFrag) fragment).setCreateObserver(container);
            }
        }


        @Override
        public FeedTabInfo getItemKey(int position) {
            if (tabInfos == null || position < 0 || position >= tabInfos.size()) {
                return null;
            }
            return tabInfos.get(position);
        }

        @Override
        protected int resolveItemPosition(FeedTabInfo tabInfo) {
            return tabInfos.indexOf(tabInfo);
        }

    }

    protected FeedTabInfoHandler mTabLoader;
    protected FeedTabInfoHandler.TabInfoParser mTabInfoParser;

    protected int getLayoutId() {
        return com.xx.reader.R.layout.abs_tab_container_fragment_layout;
    }

    /**
     * Subclasses must assign mTabInfoParser here. onCreate calls this before building mTabLoader,
     * which takes the parser.
     */
    public abstract void createTabInfoParser();

    protected abstract String getTabUrl();

    /**
     * Key shared by mTabLoader and FeedTabInfoPreloadManager to find this container's tabs and its
     * last selected id.
     */
    protected abstract String getTabLocation();

    /**
     * Receives both top icons after initView has hidden the left one and set the right one's
     * margin.
     */
    protected abstract void configTopIcon(ImageView left, ImageView right);

    /**
     * Fallback id used by findSelectedIndex when neither a jump target nor the loader's stored
     * value matches a tab.
     */
    protected abstract String getDefaultSelectedId();

    /**
     * Picks the index in this order: a pending jumpTabId (cleared here), then the value from
     * mTabLoader.getTabOrder(), then getDefaultSelectedId(). The first loop has no break, so the
     * last match wins. With tabs [a,b,c], jump "c" gives 2; stored "z" and default "b" gives 1; no
     * match gives 0 and saves nothing.
     */
    protected int findSelectedIndex() {
        String selectedTabInfo = mTabLoader.getTabOrder();
        if (TextUtils.isEmpty(jumpTabId) == false) {
            selectedTabInfo = jumpTabId;
            jumpTabId = "";
        }

        boolean needSaveSeletect = false;
        String selectId = selectedTabInfo;
        int firstFeedIndexFound = 0;
        if (selectedTabInfo != null) {
            final int size = mTabInfos.size();
            for (int wardFor = 0; wardFor < size; ++wardFor) {
                FeedTabInfo info = mTabInfos.get(wardFor);
                String infoId = info.getId();
                if (infoId.equals(selectedTabInfo)) {
                    firstFeedIndexFound = wardFor;
                    needSaveSeletect = true;
                }
            }
        }
        if (!needSaveSeletect) { // not found, fall back to the default tab
            selectId = getDefaultSelectedId();
            for (int wardFor = 0 ; wardFor < mTabInfos.size(); ++wardFor) {
                FeedTabInfo info = mTabInfos.get(wardFor);
                String infoId = info.getId();
                if (infoId.equals(selectId)) {
                    firstFeedIndexFound = wardFor;
                    needSaveSeletect = true;
                    break;
                }
            }
        }

        if (needSaveSeletect) {
            // only save an id that exists in the tab list
            mTabLoader.saveSelectedId(selectId);
        }

        return firstFeedIndexFound;
    }

    /**
     * Besides the delayed hide for the current page, the loader is paused too.
     */
    @Override
    public void IOnPause() {
        super.IOnPause();
        onFragmentPause();
        dispatchOnPause();
        if (null != mTabLoader) {
            mTabLoader.onPause();
        }
    }


    @Override
    public void IOnResume() {
        super.IOnResume();
        onFragmentResume();
        dispatchOnResume();
    }


    private GiftEventReceiver rookieGiftReceiver;

    /** A new user's gift that is received changes the tabs the server gives: they load again. */
    private void addRookieUpdateListener() {
        // Guards against registering twice if the view is created again; onDestroy removes the
        // single receiver.
        if (rookieGiftReceiver != null) {
            return;
        }
        rookieGiftReceiver = new GiftEventReceiver() {
            @Override
            public void onEvent(int eventCode, @Nullable RookieGift gift) {
                // isAdded stops a detached fragment from scheduling a reload.
                if (eventCode == RookieGiftHelper.EVENT_RECEIVED && isAdded()) {
                    refreshTabInfoWithNet(true, 100);
                }
            }
        };
        RookieGiftHelper.getInstance().addReceiver(rookieGiftReceiver);
    }

    /**
     * Hands this fragment and its handler to the app client API, then schedules a forced network
     * reload after 100 ms.
     */
    @Override
    public void doRookieGiftRefresh(boolean firstTime, boolean rookieGiftResult) {
        YWRouter.getProvider(IAppClientApi.class).initFragmentHandler(firstTime, rookieGiftResult, getHandler(), this);
        refreshTabInfoWithNet(true, 100);
    }

    @Override
    public void dispatchSameFragmentClick() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.dispatchSameFragmentClick();
        }
    }

    /**
     * Returns true only when it moved the pager. It returns false when the index is already
     * current or the indicator is not yet set up, and switchTab then applies the sub-tab jump
     * directly.
     */
    protected boolean reCheckCurrentTab() {
        int i = findSelectedIndex();
        if (i >= 0 && i < mTabInfos.size() && magicIndicator != null) {
            if (mViewPager.getCurrentItem() != i) {
                mViewPager.setCurrentItem(i);
                onPageSelected(i);
                Logger.i("TABENTER", "reCheckCurrentTab " + i);
                return true;
            }
        }
        return false;
    }

    /**
     * forceRefresh true makes the runnable call loadTabInfo; false makes it call fetchFromNetwork
     * with the cached tabs and the current list.
     */
    protected void refreshTabInfoWithNet(boolean forceRefresh, int delayTime) {
        mHandler.removeCallbacks(reFreshRun);
        reFreshRun.useNetwork = forceRefresh;
        mHandler.postDelayed(reFreshRun, delayTime);
    }


    /**
     * For the tab-list message, obj holds the list, arg1 equal to SOURCE_LOCAL marks data read
     * from preferences, and a non-zero arg2 also rebinds the views. Any exception falls through to
     * the base handler.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        try {
            switch (msg.what) {
                case 9000007: {
                    boolean isPref = msg.arg1 == FeedTabInfoHandler.SOURCE_LOCAL;
                    onTabInfoBack((List<FeedTabInfo>) msg.obj, isPref, msg.arg2);
                    if (msg.arg2 != 0) {
                        bindViewOnDataReady();
                    }
                    return true;
                }

            }
            return super.handleMessageImp(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.handleMessageImp(msg);
    }

    /**
     * -1 forces the next changeTopBarUI to repaint; 1 marks the "show top" colours and 2 the
     * normal colours.
     */
    private int topBarState = -1;
    protected abstract  void onTabInfoBack(List<FeedTabInfo> tabInfos, boolean fromPreference, int needBindView);


    /**
     * Needs initView to have run, because both adapters must exist. Notifying mPagerAdapter also
     * fires tabDataSetObserver, which clears titleViews and notifies the navigator again. The
     * deferred save is cancelled because findSelectedIndex saves the chosen id itself.
     */
    protected void bindViewOnDataReady() {
        lastNotifyDataSetChange = System.currentTimeMillis();
        commonNavigatorAdapter.notifyDataSetChanged();
        mPagerAdapter.notifyDataSetChanged();
        mHandler.removeCallbacks(obtainLastSelectedIdRun);
        currentPosition = findSelectedIndex();
        mViewPager.setCurrentItem(currentPosition);
        calledOnPageSelected(getCurrentTabInfo());
        Logger.i(TAG, YWStringUtil.concat("go to pos = ", String.valueOf(currentPosition)), true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * If the selection comes within one second of a data refresh, the id save is deferred. For
     * example, a selection 400 ms after a bind posts the save for 1000 ms later, while one at 1500
     * ms saves at once. The dialog check is posted so it runs after this selection has finished.
     */
    @Override
    public void onPageSelected(int position) {
        Logger.i(TAG, YWStringUtil.concat("go to position = ", String.valueOf(position)), true);
        this.currentPosition = position;
        FeedTabInfo info = mTabInfos.get(position);
        info.removeRedDot();
        if (mTabLoader != null) {
            if (System.currentTimeMillis() - lastNotifyDataSetChange < 1000) {
                mHandler.postDelayed(obtainLastSelectedIdRun, 1000);
            } else {
                mHandler.removeCallbacks(obtainLastSelectedIdRun);
                mTabLoader.saveSelectedId(info.getId());
            }
            mTabLoader.handleRedDot(info.getRedDot());
        }
        if (info != null) {
            // Only the tab with this id turns on the pager's web ad mode; every other tab turns it
            // off.
            if ("100005".equals(info.getId())) {
                mViewPager.enableWebAdMode();
            } else {
                mViewPager.disableWebAdMode();
            }
        }
        calledOnPageSelected(info);
        Logger.i("OnPageSelected", "outer location = " + position);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ((!CommonConfig.isTrialMode() || Config.UserConfig.isDialogAllowed("feed"))
                        && MantleAdManager.adClosed) {
                    show4TabDialog(getActivity());
                }
            }
        });
    }

    /**
     * Kept so title views and indicators created later start from the current scroll state.
     */
    private float lastPercentOfScrollY = 0.0f;
    /**
     * A fraction above 0.5 picks the ShowTop colour set (state 1), otherwise the normal set (state
     * 2): 0.6 gives 1 and 0.3 gives 2. A month page's own title colour overrides the background;
     * otherwise night mode uses gray100.
     */
    private void changeTopBarUI(FeedTabInfo tabInfo, float percentOfScrollY) {
        if (tabInfo == null) {
            return;
        }
        lastPercentOfScrollY = percentOfScrollY;
        int bgColor;
        int indecatorColor;
        int textColor;
        String bgUrl;
        int showTopState;
        if (percentOfScrollY > 0.5) {
            bgColor = tabInfo.getSelectedSelfBgColorShowTop();
            indecatorColor = tabInfo.getSelectedOtherTxtColorShowTop();
            textColor = tabInfo.getSelectedSelfTxtColorShowTop();
            bgUrl = tabInfo.getTabContainerImageBgUrlShowTop();
            showTopState = 1;
        } else {
            bgColor = tabInfo.getSelectedSelfBgColor();
            indecatorColor = tabInfo.getSelectedOtherTxtColor();
            textColor = tabInfo.getSelectedSelfTxtColor();
            bgUrl = tabInfo.getTabContainerImageBgUrl();
            showTopState = 2;
        }

        boolean monthFragTopTitleColorAccessed = false;
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof FeedTabMonthFragment) {
            Integer topTitleBgColor = ((FeedTabMonthFragment) currentFragment).getTopTitleBgColor();
            if (topTitleBgColor != null) {
                monthFragTopTitleColorAccessed = true;
                bgColor = topTitleBgColor;
            }
        }

        if ((NightModeConfig.isNightMode) && !monthFragTopTitleColorAccessed) {
            bgColor = getApplicationContext().getResources().getColor(R.color.common_color_gray100);
        }

        // Colours are only applied when the state changes, or after calledOnPageSelected has reset
        // it to -1. A different colour within the same state is not shown.
        if (topBarState == showTopState) {
            return;
        }
        topBarState = showTopState;
        // Background priority: a URL image, then a non-zero colour with any bitmap removed, then
        // the transparent resource with no colour.
        if (!TextUtils.isEmpty(bgUrl)) {
            YWImageLoader.loadImage(tabContainerImageBg, bgUrl, YWImageOptionUtil.getInstance().defaultConfig());
        } else if (bgColor != 0){
            tabContainerImageBg.setImageBitmap(null);
            tabContainerImageBg.setBackgroundColor(bgColor);
        } else {
            tabContainerImageBg.setBackgroundColor(0);
            tabContainerImageBg.setImageResource(com.xx.reader.R.color.translucent);
        }
        // A LightingColorFilter with multiply indecatorColor and add 0 scales each icon pixel's
        // channels, tinting white icons to that colour.
        leftIcon.setColorFilter(new LightingColorFilter(indecatorColor, 0));
        rightIcon.setColorFilter(new LightingColorFilter(indecatorColor, 0));
        changeTabUiOnPageSelected(currentPosition, textColor, indecatorColor, 1.2f);
    }

    /**
     * Scratch pair of the selected text colour and the unselected title colour, refilled for each
     * title view.
     */
    private int[] selectedTitleColors = new int[2];

    /**
     * Walks only the smaller of titleViews and mTabInfos, since titleViews is rebuilt after a data
     * change. The selected title and the indicator take the selected colour; other titles take the
     * other colour. Red dots are refreshed from each tab's info.
     */
    private void changeTabUiOnPageSelected(int pos, int selectedTextColr, int tabIndecatorColor, float suipedw) {
        int goodSize = Math.min(titleViews.size(), mTabInfos.size());
        for (int wardfor = 0; wardfor < goodSize; ++wardfor) {
            FeedCommonPagerTitleView item = titleViews.get(wardfor);

            selectedTitleColors[0] = selectedTextColr;
            selectedTitleColors[1] = tabIndecatorColor;
            item.setTitleColors(selectedTitleColors);

            if (pos == wardfor) {
                item.setTitleColor(selectedTextColr);
                IPagerIndicator indicator = commonNavigator.getPagerIndicator();
                if (indicator instanceof ArcPageIndicator) {
                    ((ArcPageIndicator) indicator).setColor(selectedTextColr);
                    ((ArcPageIndicator) indicator).invalidate();
                } else if (indicator instanceof PagAnimPageIndicator) {
                    PagAnimPageIndicator pAnimIndicator = (PagAnimPageIndicator) indicator;
                    for (ICombinationIndicator tmpIndicator : pAnimIndicator.getIndicatorViews()) {
                        if (tmpIndicator instanceof DefaultIndicatorView) {
                            ((DefaultIndicatorView) tmpIndicator).setColor(selectedTextColr);
                        }
                    }
                    pAnimIndicator.invalidate();
                }

            } else {
                item.setTitleColor(tabIndecatorColor);
            }
            item.setRedDot(mTabInfos.get(wardfor).needShowRedDot());
        }
    }

    protected MagicIndicator magicIndicator;

    /**
     * Builds the navigator and its adapter only once and binds them to the strip and the pager;
     * later calls only notify. Adjust mode is off, so titles keep their own widths instead of
     * sharing the strip evenly.
     */
    private void notifyMagicIndicatorDataSetChange() {
        if (commonNavigatorAdapter == null || commonNavigator == null) {
            commonNavigator = new CommonNavigator(getActivity());
            commonNavigatorAdapter = new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // The count follows the pager adapter, so the strip and the pages show the
                    // same tabs.
                    return mPagerAdapter.getCount();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, int index) {
                    FeedCommonPagerTitleView commonPagerTitleView = new FeedCommonPagerTitleView(context);
                    commonPagerTitleView.setContentPositionDataProvider(new SimpleTitlePositionProvider(0));
                    commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A jump of more than one page switches without animation: 0 to 3
                            // jumps directly, while 0 to 1 scrolls smoothly.
                            if (Math.abs(mViewPager.getCurrentItem() - index) > 1) {
                                mViewPager.setCurrentItem(index, false);
                            } else {
                                mViewPager.setCurrentItem(index, true);
                            }
                            onClickTopTab(index);
                            EventTrackAgent.onClick(v);
                        }
                    });
                    FeedTabInfo tabInfo = mPagerAdapter.getItemKey(index);
                    String icoUrl = tabInfo.getIconUrl();
                    if (!TextUtils.isEmpty(icoUrl)) {
                        commonPagerTitleView.setIcon(icoUrl);
                    } else {
                        commonPagerTitleView.setText(tabInfo.title);
                    }
                    // Has an effect only while topBarState differs from the computed state, for
                    // example right after a reset to -1.
                    changeTopBarUI(tabInfo, lastPercentOfScrollY);
                    titleViews.add(commonPagerTitleView);

                    ImageView imageView = commonPagerTitleView.findViewById(R.id.tab_img);

                    //更新icon尺寸并加载icon
                    int iconWidth = tabInfo.getIconWidth();
                    int iconHeight = tabInfo.getIconHeight();
                    if (!TextUtils.isEmpty(icoUrl)) {
                        // A zero width or height becomes 1 to avoid dividing by zero. The width
                        // keeps the icon's aspect ratio at the layout height: a 120x40 icon at
                        // height 20 gets width 60.
                        iconWidth = (iconWidth == 0) ? 1 : iconWidth;
                        iconHeight = (iconHeight == 0) ? 1 : iconHeight;
                        float ratio = (float) (iconWidth) / iconHeight;
                        imageView.getLayoutParams().width = (int) ((ratio) * imageView.getLayoutParams().height);
                        YWImageLoader.loadImage(imageView, icoUrl, YWImageOptionUtil.getInstance().defaultConfig());
                    }
                    commonPagerTitleView.setRedDot(tabInfo.needShowRedDot());
                    return commonPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // Also repaints the top bar for the current page when the pager's current item
                    // is within the adapter's count.
                    IPagerIndicator createTabIndicator = createTabIndicator(context);
                    if (mPagerAdapter.getCount() > mViewPager.getCurrentItem()) {
                        FeedTabInfo tabInfo = mPagerAdapter.getItemKey(mViewPager.getCurrentItem());
                        changeTopBarUI(tabInfo, lastPercentOfScrollY);
                    }

                    return createTabIndicator;
                }
            };
            commonNavigator.setAdapter(commonNavigatorAdapter);
            magicIndicator.setNavigator(commonNavigator);
            commonNavigator.setAdjustMode(false);
            ViewPagerHelper.bind(magicIndicator, mViewPager);
        }
        commonNavigatorAdapter.notifyDataSetChanged();
    }

    /**
     * The parser is created first because the loader is built from mTabInfoParser; the loader is
     * built only once per fragment instance. getArguments() must be non-null. A missing
     * main_tab_tag_lv2 leaves the jump id null, which TextUtils.isEmpty treats as empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTabInfoParser();

        if (mTabLoader == null) {
            mTabLoader = new FeedTabInfoHandler(mHandler, getTabLocation(), mTabInfoParser);
        }
        // From KitKat on, the status bar height is added to the 48dp bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topBarHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.common_dp_48) + YWDeviceUtil.getStatusBarHeight();
        } else {
            topBarHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.common_dp_48);
        }
        defaultTopBarHeightWithStatusBar = topBarHeight;
        jumTabIdCopy = jumpTabId = getArguments().getString("main_tab_tag_lv2");
        jumpSubTabIndex = getArguments().getInt("main_tab_tag_lv3", -1);
        topBarChangeEdge = YWCommonUtil.dpToPx(24);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once, without a parent, and returned again when the view is
        // recreated.
        if (mRootView == null) {
            mRootView = View.inflate(getContext(), getLayoutId(), null);
        }
        return mRootView;
    }

    /**
     * Finds the strip, pager and top views. It creates the pager adapter before the navigator,
     * because the navigator's count reads mPagerAdapter. It then loads tabs: the loader is used
     * while preloading runs; a non-empty preloaded list is shown at once, its saved id restored
     * and a network fetch started; otherwise the loader handles it.
     */
    protected void initView(View rootView) {
        magicIndicator = rootView.findViewById(com.xx.reader.R.id.tabStrip);
        mViewPager = (WebAdViewPager) rootView.findViewById(com.xx.reader.R.id.feed_vp);
        mStripContainer = (ViewGroup) rootView.findViewById(com.xx.reader.R.id.top_strip);
        tabContainer = rootView.findViewById(com.xx.reader.R.id.tab_container);
        tabContainerImageBg = rootView.findViewById(com.xx.reader.R.id.tabContainerImageBg);
        leftIcon = rootView.findViewById(com.xx.reader.R.id.left_icon);
        rightIcon = rootView.findViewById(R.id.right_icon);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightIcon.getLayoutParams();
        layoutParams.rightMargin = YWCommonUtil.dpToPx(6);
        rightIcon.setLayoutParams(layoutParams);
        rootView.findViewById(R.id.common_tab_container_lv1).setPadding(YWCommonUtil.dpToPx(16), 0, 0, 0);
        leftIcon.setVisibility(View.GONE);
        configTopIcon(leftIcon, rightIcon);
        if (mPagerAdapter == null) {
            mPagerAdapter = new FragmentAdapter(getChildFragmentManager(), mTabInfos, this);
            mPagerAdapter.setParentFragment(this);
            // The adapter's internal listener is added before this fragment, so it sees each page
            // change first.
            mViewPager.addOnPageChangeListener(mPagerAdapter.getInternalPageListener());
            mViewPager.addOnPageChangeListener(this);
            mViewPager.setAdapter(mPagerAdapter);
            tabDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (titleViews != null) {
                        titleViews.clear();
                    }
                    notifyMagicIndicatorDataSetChange();
                }
            };
            mPagerAdapter.registerDataSetObserver(tabDataSetObserver);
        }
        notifyMagicIndicatorDataSetChange();
        mListViewScrollListener = new InnerListViewScrollListener();

        // 用预加载与缓存的数据直接load tab. 再由 preference 刷新一次.
        List<FeedTabInfo> prefSuccessInfo = FeedTabInfoPreloadManager.getInstance().getPreloadedTabs(getTabLocation());
        List<FeedTabInfo> dbInfo = FeedTabInfoPreloadManager.getInstance().getTabs(getTabLocation());
        if (FeedTabInfoPreloadManager.getInstance().isPreloading()) { // 进行预加载tab数据
            mTabLoader.loadTabInfo(getTabUrl(), null, false);
        } else {
            if (prefSuccessInfo != null && prefSuccessInfo.size() > 0) { // 直接更新UI
                mTabInfos.clear();
                mTabInfos.addAll(prefSuccessInfo);
                String currentSavedTab = FeedTabInfoPreloadManager.getInstance().getLastSelectedId(getTabLocation());
                if (!TextUtils.isEmpty(currentSavedTab)) {
                    mTabLoader.saveSelectedId(currentSavedTab);
                }
                bindViewOnDataReady();
                mTabLoader.fetchFromNetwork(getTabUrl(), dbInfo, prefSuccessInfo, true, null);
            } else {
                mTabLoader.loadTabInfo(getTabUrl(), prefSuccessInfo, false);
            }
        }
    }

    /**
     * Only the fragment whose TAB_INFO_ID equals the current tab's id gets the shared listener.
     * Others, non-BaseFragment callers and any lookup failure, such as an empty list, get null.
     */
    @Override
    public ListViewScrollListener getScrollListener(Fragment fragment) {
        if (!(fragment instanceof BaseFragment)) {
            return null;
        }
        try {
            HashMap hashArguments = ((BaseFragment) fragment).getHashArguments();
            if (hashArguments != null) {
                Object tabId = hashArguments.get("TAB_INFO_ID");
                if (mTabInfos.get(currentPosition).getId().equals(tabId)) {
                    return mListViewScrollListener;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(mRootView);
        addRookieUpdateListener();
    }

    /**
     * A result for request 60002 carries new_order, old_order and check_id. Nothing is applied if
     * the joined ids no longer equal old_order. After reordering, the current tab keeps its
     * selection at its new index: with [a,b,c], b current and order c,a,b, index 2 is selected. A
     * non-empty check_id selects that tab instead, or index 0 if it is absent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 60002 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            String newOrder = data.getStringExtra("new_order");
            String oldOrder = data.getStringExtra("old_order");
            if (!mTabLoader.joinTabIds(mTabInfos).equals(oldOrder)) {
                return; //tab已经更新
            }
            FeedTabInfo currentTab = getCurrentTabInfo();
            if (currentTab == null) {
                return;
            }
            String mustCheckTabId = data.getStringExtra("check_id");
            boolean updated = mTabLoader.applyTabOrder(mTabInfos, newOrder);
            if (updated) {
                String currentTagId = currentTab.getId();
                int currentIdLocation = 0;
                for (int wardfor = 0, size = mTabInfos.size(); wardfor < size; ++wardfor) {
                    FeedTabInfo item = mTabInfos.get(wardfor);
                    if (item.getId().equals(currentTagId)) {
                        currentIdLocation = wardfor;
                        break;
                    }
                }
                mHandler.removeCallbacks(obtainLastSelectedIdRun);
                mHandler.removeCallbacks(reFreshRun);
                lastNotifyDataSetChange = System.currentTimeMillis();
                mPagerAdapter.notifyDataSetChanged();
                if (TextUtils.isEmpty(mustCheckTabId)) { //没有需要额外去关注手动选中的tab
                    mViewPager.setCurrentItem(currentIdLocation);
                    onPageSelected(currentIdLocation);
                }
            }
            //指定tab
            if (!TextUtils.isEmpty(mustCheckTabId)) {
                int i = 0;
                for (int wardfor  = 0, size = mTabInfos.size(); wardfor < size; ++wardfor) {
                    FeedTabInfo item = mTabInfos.get(wardfor);
                    if (item.getId().equals(mustCheckTabId)) {
                        i = wardfor;
                        break;
                    }
                }
                mViewPager.setCurrentItem(i);
                onPageSelected(i);
            }
        }
    }

    /**
     * Detaches the data-set observer and the gift receiver registered during view setup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(tabDataSetObserver);
        }
        if (rookieGiftReceiver != null) {
            RookieGiftHelper.getInstance().removeReceiver(rookieGiftReceiver);
        }
    }

    /**
     * Returns null instead of throwing when currentPosition is outside mTabInfos, for example
     * while the list is empty.
     */
    @Nullable
    private FeedTabInfo getCurrentTabInfo(){
        try {
            return mTabInfos.get(currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resets topBarState so the colours repaint, then returns if the page's fragment does not
     * exist yet. On immersive member pages, |scrollY| / topBarHeight is clamped to 0..1 and used
     * as the background alpha: scrollY -60 with height 120 gives 0.5, with normal colours.
     * Non-member pages get full alpha and the ShowTop colours.
     */
    protected void calledOnPageSelected(FeedTabInfo feedTabInfo){
        topBarState = -1;

        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();

        if (this.topBarHeight == 0) {
            this.topBarHeight = defaultTopBarHeightWithStatusBar;
        }

        if (currentFragment instanceof IFeedTabContainerMemberFrag) {
            IFeedTabContainerMemberFrag tabMemberFragment = (IFeedTabContainerMemberFrag) currentFragment;
            tabMemberFragment.configTopBarOffset(this.topBarHeight);
            boolean needFullScreen = tabMemberFragment.needImmersive();
            float currentScrollY = tabMemberFragment.getCurrentScrollY();
            float percentOfScrollY = Math.abs(currentScrollY) / this.topBarHeight;
            if (needFullScreen) {
                if (percentOfScrollY > 1) {
                    percentOfScrollY = 1;
                }
                if (percentOfScrollY <= 0) {
                    percentOfScrollY = 0;
                }
                tabContainerImageBg.setAlpha(percentOfScrollY);
                params.topMargin = 0;
                mViewPager.requestLayout();
            } else {
                tabContainerImageBg.setAlpha(1.0f);
                mViewPager.requestLayout();
            }
            changeTopBarUI(feedTabInfo, percentOfScrollY);
        } else {
            tabContainerImageBg.setAlpha(1.0f);
            changeTopBarUI(feedTabInfo, 1.0f);
        }
        checkJumpSubFrgPagerIndex();
    }

    /**
     * Receives scroll reports only from the current page. view null with both counts -1 means
     * firstVisibleItem is a raw pixel offset divided by topBarChangeEdge: 36 over an edge of 72
     * gives 0.5. Otherwise rows count as 100 each plus the first child's hidden share: top -50 of
     * height 200 gives 0.25, and any second row gives 1.
     */
    public class InnerListViewScrollListener implements ListViewScrollListener {
        @Override
        public void onListScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount, Fragment fragmnet) {
            try {
                BaseFragment currentFragment = getCurrentFragment();
                if (fragmnet == null || !fragmnet.equals(currentFragment)) {
                    return;
                }

                if (visibleCount == -1 && totalCount == -1 && view == null) {
                    int currentY = Math.abs(firstVisibleItem);
                    float percentOfTransparent;
                    if (topBarChangeEdge == 0) {
                        percentOfTransparent = 1.0f;
                    } else {
                        percentOfTransparent = (float) currentY / (float) topBarChangeEdge;
                    }
                    if (percentOfTransparent > 1.0f) {
                        percentOfTransparent = 1.0f;
                    }

                    if (percentOfTransparent <= 0) {
                        percentOfTransparent = 0;
                    }

                    // The background alpha follows the scroll only on immersive pages; other
                    // member pages keep it fully opaque.
                    if (getCurrentFragment() instanceof IFeedTabContainerMemberFrag) {
                        IFeedTabContainerMemberFrag tabMemberFragment = (IFeedTabContainerMemberFrag) getCurrentFragment();
                        boolean fullScreen = tabMemberFragment.needImmersive();
                        if (fullScreen) {
                            tabContainerImageBg.setAlpha(percentOfTransparent);
                        } else {
                            tabContainerImageBg.setAlpha(1.0f);
                        }
                    }
                    changeTopBarUI(getCurrentTabInfo(), percentOfTransparent);
                    return;
                }
                View s = null;
                if (view != null &&view.getChildCount() > 0) {
                    s = view.getChildAt(0);
                }
                int  size = 0;
                if(s != null) {
                    size = (int) (Math.abs(s.getTop()) * 100f / s.getHeight());
                    size = size + firstVisibleItem * 100;
                }

                float currentTabType = size / 100f;

                float percentOfScrollY = Math.min(currentTabType, 1.0f);

                if (getCurrentFragment() instanceof IFeedTabContainerMemberFrag) {
                    IFeedTabContainerMemberFrag tabMemberFragment = (IFeedTabContainerMemberFrag) getCurrentFragment();
                    boolean fullScreen = tabMemberFragment.needImmersive();
                    if (fullScreen) {
                        tabContainerImageBg.setAlpha(percentOfScrollY);
                    } else {
                        tabContainerImageBg.setAlpha(1.0f);
                    }
                }
                changeTopBarUI(getCurrentTabInfo(), percentOfScrollY);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private ListViewScrollListener mListViewScrollListener;

    /**
     * Null until the adapter exists or while the current page's fragment has not been created.
     */
    @Nullable
    public BaseFragment getCurrentFragment() {
        if (mPagerAdapter != null) {
            return mPagerAdapter.getFragmentOrNull(currentPosition);
        }
        return null;
    }

    /**
     * percent is used as a pixel distance and divided by topBarHeight, clamped to 0..1. Unlike the
     * list listener, it sets the alpha without checking whether the page is immersive. Calls from
     * any fragment but the current one are ignored.
     */
    @Override
    public void changeContainerTitle(Fragment fragment, int percent) {
        try {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment == null || fragment == null || !getCurrentFragment().equals(fragment)) {
                return;
            }

            int currentY = Math.abs(percent);
            int tobBarHeight = Math.abs(topBarHeight);

            float percentOfTransparent;
            if (tobBarHeight == 0) {
                percentOfTransparent = 1.0f;
            } else {
                percentOfTransparent = (float) currentY / (float) tobBarHeight;
            }
            if (percentOfTransparent > 1.0f) {
                percentOfTransparent = 1.0f;
            }
            if (percentOfTransparent <= 0) {
                percentOfTransparent = 0;
            }
            tabContainerImageBg.setAlpha(percentOfTransparent);
            changeTopBarUI(getCurrentTabInfo(), percentOfTransparent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the requested tab and sub-tab. reCheckCurrentTab uses the tab id through
     * findSelectedIndex. If the pager is already on that tab, the sub-tab index is applied here;
     * otherwise it reaches the fragment through bindFragmentArgs or calledOnPageSelected.
     */
    public void switchTab(String tabId, int subTabIndex) {
        if (TextUtils.isEmpty(tabId)) {
            return;
        }
        this.jumpTabId = tabId;
        this.jumpSubTabIndex = subTabIndex;
        this.jumTabIdCopy = tabId;
        if (!reCheckCurrentTab()) {
            checkJumpSubFrgPagerIndex();
        }

    }

    // 因为第一次进入时，该值固定的为false，当出现沉浸式之后这个值改变，那么调用oncreate的时候不需要走到这里
    boolean hasResizeTopBar = false;

    /**
     * Runs its body only once, when needSetImmerseMode() holds on KitKat or later. It grows the
     * tab container and the strip by the status bar height and pads the strip top. A layout
     * listener then takes the measured height as topBarHeight once it exceeds 48dp, or after ten
     * layout passes, and removes itself.
     */
    public void switchImmerseMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && needSetImmerseMode() && !hasResizeTopBar) {
            hasResizeTopBar = true;
            final int tempHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.common_dp_48);
            int statusBarHeight = YWDeviceUtil.getStatusBarHeight();
            ViewGroup.LayoutParams layoutParams = tabContainer.getLayoutParams();
            layoutParams.height += statusBarHeight;
            tabContainer.requestLayout();

            // 这里需要去获取一下新的顶栏高度
            tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.i("AbsTabContainerFragment", "top bar height = " + topBarHeight, true);
                    tryLayoutCount ++;
                    final int measuredHeight = tabContainer.getMeasuredHeight();
                    if (measuredHeight > tempHeight || tryLayoutCount >= 10) {
                        topBarHeight = measuredHeight;
                        tabContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            tabContainerImageBg.requestLayout();
            mStripContainer.setPadding(0, statusBarHeight, 0, 0);

            layoutParams = mStripContainer.getLayoutParams();
            layoutParams.height += statusBarHeight;
            mStripContainer.requestLayout();
        }
    }

    protected abstract void onClickTopTab(int position);

    private class RefreshRunnable implements Runnable {
        /**
         * Read when the runnable runs, so the value set by the latest refreshTabInfoWithNet call
         * applies.
         */
        boolean useNetwork;
        @Override
        public void run() {

            if (useNetwork) {
                mTabLoader.loadTabInfo(getTabUrl(), null, true);
            } else {
                mTabLoader.fetchFromNetwork(getTabUrl(), FeedTabInfoPreloadManager.getInstance().getTabs(getTabLocation()), mTabInfos, true, null);
            }
        }
    }

	@Override
	public void showProgress(@StringRes int str) {
		ProgressDialogHelper.show(this, str);
	}
    /**
     * Counts layout passes seen by the listener in switchImmerseMode; it is never reset.
     */
    private int tryLayoutCount = 0;
}

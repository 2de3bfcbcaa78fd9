/*
 * Hosts a second-level tab pager for a book stack category page, with a MagicIndicator tab strip
 * above an InnerNestedViewPager. onCreate reads the hash arguments into fields and enterBundle,
 * picks a StackTabSelect for the remembered selection, and builds a RankArgItem and a
 * BookStack2LvTabCallbackHandler. onViewCreated then picks the starting index, takes the default
 * tabs from that handler and builds the pager, adapter and indicator around the shared mTabList.
 * Later the handler pushes new tab lists and positions through its IUpdateListener, and zip-tab
 * picks go through switchLv2Tab; both refill mTabList in place. On pause the visible tab's rank
 * flag and ids are written back into mTabSelect, which createTabCallBackHandler reads on the next
 * creation, so onCreate must finish before the view is set up.
 */
package com.qq.reader.bookstore.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.Config;
import com.qq.reader.bookstore.adapter.NativeBookStackFragmentPagerAdapter;
import com.qq.reader.bookstore.guide.BookStackGuidePopHelper;
import com.qq.reader.bookstore.manager.BookStack2LvTabCallbackHandler;
import com.qq.reader.bookstore.manager.BookStackTabHandler;
import com.qq.reader.bookstore.page.NativeBookStoreStackFragmentForHomePage;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.widget.magicindicator.BookStackMenuIndicatorDelegate;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.business.stack.StackTabSelect;
import com.qq.reader.module.bookstore.qnative.business.stack.StackTabSelectForHomePage;
import com.qq.reader.module.bookstore.qnative.business.stack.StackTabSelectForTwoLevelPage;
import com.qq.reader.module.bookstore.qnative.item.RankArgItem;
import com.qq.reader.module.bookstore.qnative.item.RankBoardItem;
import com.qq.reader.module.bookstore.qnative.item.RankTabItem;
import com.qq.reader.module.bookstore.qnative.listener.IPreferenceChangeListener;
import com.qq.reader.module.bookstore.qnative.model.BookStackTabInfo;
import com.qq.reader.module.bookstore.qnative.util.BookStackLogger;
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.RankBoardViewPage;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.ZipTabInfo;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class NativeBookStoreStackClassifyFragment extends BaseFragment implements
        IPreferenceChangeListener {
    /**
     * Set from KEY_IS_HOME_PAGE in onCreate; only onPreferenceChanged reads it, to decide whether
     * to switch tabs.
     */
    private boolean isHomePage = false;
    private static final String TAG = "NativeBookStoreStackCla";

    private Bundle mEnterBundle;
    /**
     * Replaced once in onViewCreated by initData before initView hands it to the adapter and the
     * indicator delegate; after that it is only cleared and refilled, never reassigned.
     */
    @NonNull
    private List<TabInfo> mTabList = new ArrayList<>();
    private View rootView;
    protected InnerNestedViewPager mViewPager;
    protected MagicIndicator mPagerSlidingTabStrip;
    private BookStackMenuIndicatorDelegate magicIndicatorDelegate;
    private ViewPager parentViewPager;
    protected NativeBookStackFragmentPagerAdapter mPagerAdapter;
    /**
     * Pager position of the shown child, kept current by onPageSelected and read by pause, resume
     * and same-tab click handling.
     */
    protected int mCurFragmentIndex = 0;
    /**
     * Filled in onCreate from the hash arguments and passed to the StackTabSelect constructor; it
     * is not otherwise read here.
     */
    private final Bundle enterBundle = new Bundle();
    private long mFromBid;
    private int mPageSize;
    /**
     * Stays -1 until onCreate reads KEY_PAGE_TAB_INDEX, so getFirstSelectIndex must not run before
     * onCreate.
     */
    protected int parentTabIndex = -1;
    private String mRankId;
    private String mRankFlag;
    private String mCateId;
    private String mCateType;
    protected BookStackTabInfo.TabLv1 mTabLv1;
    protected StackTabSelect mTabSelect;
    protected BookStack2LvTabCallbackHandler mBookStack2LvTabCallbackHandler;
    private RankArgItem mRankArgItem;

    /**
     * Lets IOnResume skip re-marking the child page visible on the very first resume.
     */
    private boolean isFirstOnResume = true;

    public int getCurFragmentIndex() {
        return mCurFragmentIndex;
    }

    /**
     * If this fragment's parent tab is the one mTabSelect records as selected, the remembered
     * sub-tab index is used; otherwise the default one. Example: getTabIndex() returns 3 and
     * parentTabIndex is 3, so getSubTabIndex(3) is returned; with parentTabIndex 2 the default for
     * 2 is used.
     */
    private int getFirstSelectIndex() {
        int b = mTabSelect.getTabIndex();
        int g = mTabSelect.getDefaultSubTabIndex(parentTabIndex);

        if (parentTabIndex == b) {
            //父tab是首次选中tab
            return mTabSelect.getSubTabIndex(parentTabIndex);
        }
        //父tab非首次选中tab
        return g;
    }

    /**
     * Returns the rank flag of the i-th level-2 tab of mTabLv1, or "0" when mTabLv1 or its list is
     * null, i is out of range, or that entry is null. Example: three sub-tabs and i = 5 gives "0".
     */
    private String getRankFlag(int i) {
        if (mTabLv1 == null) {
            return "0";
        }
        List<BookStackTabInfo.TabLv2> list = mTabLv1.getSubTabs();
        if (list == null) {
            return "0";
        }

        for (int pos = 0; pos < list.size(); pos++) {
            BookStackTabInfo.TabLv2 lv2 = list.get(pos);
            if (lv2 != null && i == pos) {
                return lv2.getRankFlag();
            }
        }
        return "0";
    }

    /**
     * Needs the handler built by createTabCallBackHandler in onCreate; it is given
     * mCurFragmentIndex before being asked for the default tabs for mRankArgItem. With no handler
     * an empty list is returned.
     */
    private List<TabInfo> initData() {
        if (mBookStack2LvTabCallbackHandler == null) {
            BookStackLogger.logError(TAG, "initData mBookStack2LvTabCallbackHandler is null!");
            return new ArrayList<>();
        }
        mBookStack2LvTabCallbackHandler.setCurPosition(mCurFragmentIndex);
        return mBookStack2LvTabCallbackHandler.getDefaultTabs(mRankArgItem);
    }

    private boolean isHomePage() {
        return this.isHomePage;
    }

    /**
     * Writes the shown tab's rank choice back into mTabSelect: the rank flag is mapped to a tab
     * group index and saved as the sub-tab index, and a RankBoardItem in the tab args supplies the
     * rank cate id and action id. Every missing piece logs and returns early.
     */
    private void saveRankFlagIndexAndTabId() {
        if (mTabList.isEmpty()) {
            BookStackLogger.logError(TAG, "saveRankFlagIndexAndTabId mTabList is empty!");
            return;
        }
        if (mCurFragmentIndex >= mTabList.size() || mCurFragmentIndex < 0) {
            BookStackLogger.logError(TAG, "saveRankFlagIndexAndTabId mCurFragmentIndex is OutOfBounds!");
            return;
        }
        TabInfo curTabInfo = mTabList.get(mCurFragmentIndex);
        if (curTabInfo == null) {
            BookStackLogger.logError(TAG, "saveRankFlagIndexAndTabId curTabInfo is null!");
            return;
        }
        HashMap<String, Object> args = curTabInfo.getArgs();
        if (args == null) {
            BookStackLogger.logError(TAG, "saveRankFlagIndexAndTabId args is null!");
            return;
        }
        String rankFlag = (String) args.get("URL_BUILD_PERE_RANK");
        RankBoardItem rankBoardItem = (RankBoardItem) args.get("KEY_BUILD_PERE_RANK_ITEM");
        if (rankFlag != null) {
            int lv2Pos = BookStackTabHandler.getInstance().getTabGroupIndex(rankFlag);
            // A group index beyond the current tab count falls back to the pager position.
            // Example: four tabs and a lookup result of 6 saves mCurFragmentIndex instead.
            if (lv2Pos >= mTabList.size()) {
                lv2Pos = mCurFragmentIndex;
            }
            mTabSelect.setSubTabIndex(lv2Pos);
            BookStackLogger.logDebug(TAG, "saveRankFlagIndexAndTabId lv2Pos: " + lv2Pos);
        }
        if (rankBoardItem != null) {
            // The rank cate id is saved only when the first tab is a ZipTabInfo.
            if (mTabList.get(0) instanceof ZipTabInfo) {
                String actionId = String.valueOf(rankBoardItem.getActionId());
                mTabSelect.setRankCateId(actionId);
                BookStackLogger.logError(TAG, "saveRankFlagIndexAndTabId actionId is: " + actionId);
            }
            List<RankTabItem> rankTabItemList = rankBoardItem.getTabs();
            if (rankTabItemList == null || rankTabItemList.isEmpty()) {
                BookStackLogger.logError(TAG, "saveRankFlagIndexAndTabId rankTabItemList is null!");
                return;
            }
            // Pager position 0 has no matching RankTabItem, so the action id is cleared to an
            // empty string instead.
            if (mCurFragmentIndex < 1) {
                mTabSelect.setActionId("");
                BookStackLogger.logDebug(TAG, "saveRankFlagIndexAndTabId cateId is empty. because mCurFragmentIndex < 1");
                return;
            }

            // Rank tab items are offset by one from pager positions: position 3 reads item 2.
            RankTabItem curRankTabItem = rankTabItemList.get(mCurFragmentIndex - 1);
            if (curRankTabItem == null) {
                BookStackLogger.logError(TAG, "saveRankFlagIndexAndTabId curRankTabItem is null!");
                return;
            }
            String cateId = curRankTabItem.getTabId();
            if (!TextUtils.isEmpty(cateId)) {
                mTabSelect.setActionId(cateId);
                BookStackLogger.logDebug(TAG, "saveRankFlagIndexAndTabId cateId: " + cateId);
            }
        }
    }

    /**
     * Validates jumpIndex against mTabLv1's sub-tabs rather than mTabList. It then asks the
     * handler for category tabs with a null argument and rebuilds the adapter from them. The
     * indicator stays hidden until onTabPositionSelected shows it again.
     */
    private void switchLv2Tab(int jumpIndex) {
        if (mTabLv1 == null || mTabLv1.getSubTabs() == null) {
            BookStackLogger.logError(TAG, "switchLv2Tab mTabLv1 or mTabLv1.getTabLv2List() is null!");
            return;
        }
        if (jumpIndex < 0 || jumpIndex >= mTabLv1.getSubTabs().size()) {
            BookStackLogger.logError(TAG, "switchLv2Tab jumpIndex: " + jumpIndex + " is out of bounds!");
            return;
        }
        if (mBookStack2LvTabCallbackHandler == null) {
            BookStackLogger.logError(TAG, "switchLv2Tab mBookStack2LvTabCallbackHandler is null");
            return;
        }

        final List<TabInfo> currentTabs = mBookStack2LvTabCallbackHandler.getCategoryTabs(null);
        mTabList.clear();
        // The adapter refreshes its fragments while mTabList is empty, before the new tabs are
        // added.
        mPagerAdapter.refreshFragments();
        mTabList.addAll(currentTabs);
        mPagerSlidingTabStrip.setVisibility(View.INVISIBLE);
        mPagerAdapter.setTabInfos(mTabList);
        //刷新期间先关闭可见性设置，刷新完成后再打开
        mPagerAdapter.setNeedSetVisible(false);
        mPagerAdapter.notifyDataSetChanged();
        mPagerAdapter.setNeedSetVisible(true);
        // Jumps straight to the target page without a scroll animation.
        mViewPager.setCurrentItem(jumpIndex, false);

    }

    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {

            @Override
            public void onPreThemeChanged() {
                //主题变化之前调用
            }

            @Override
            public void onPostThemeChanged() {
                //主题变化之后调用，刷新指示器
                updateTheme();
            }
        };
    }

    /**
     * Relies on magicIndicatorDelegate, which initView creates.
     */
    private void updateTheme() {
        magicIndicatorDelegate.refresh();
    }

    @Override
    public void IOnPause() {
        // Only a fragment the user can see saves its selection, so a hidden one does not overwrite
        // mTabSelect.
        if (this.isVisibleToUser()) {
            saveRankFlagIndexAndTabId();
        }
        Logger.i(TAG, "IOnPause isVisibleToUser:" + this.isVisibleToUser());
        super.IOnPause();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();

        if (mPagerAdapter != null) {
            // Guards the index against the adapter count before the child page is fetched.
            if (mPagerAdapter.getCount() > mCurFragmentIndex && mPagerAdapter.getFragment(mCurFragmentIndex) != null) {
                if (!isFirstOnResume) {
                    mPagerAdapter.getFragment(mCurFragmentIndex).setUserVisibleHint(true);
                }
            }
        }
        isFirstOnResume = false;
        // When the younger-mode setting has changed, the younger-mode layout is applied again and
        // page 2, the page handleYoungerMode pins to, reloads its data; failures there are only
        // printed.
        boolean isSummerMode = Config.UserConfig.isYoungerModeChanged(ReaderApplication.getApplicationImp());
        if (isSummerMode) {
            QRLogger.log(isSummerMode);
            handleYoungerMode();
            try {
                //重新加载第3个tab的页面数据
                BaseFragment fragment = mPagerAdapter.getFragment(2);
                if (fragment instanceof NativePageFragmentForLeftTab) {
                    ((NativePageFragmentForLeftTab) fragment).reLoadData();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors the latest setUserVisibleHint value for IOnPause.
     */
    private boolean isVisibleToUser;

    public boolean isVisibleToUser() {
        return this.isVisibleToUser;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hardware acceleration is added to the activity window unless the device model key equals
        // "Meizu_M040" or there is no activity.
        if (!"Meizu_M040".equals(Constant.deviceModelKey) && getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Order matters: the index is picked first because initData passes it to the handler, tabs
        // are loaded before initView builds the adapter from mTabList, and handleYoungerMode needs
        // mViewPager from initView.
        mCurFragmentIndex = getFirstSelectIndex();
        mTabList = initData();
        initView(view);
        changeUiStyle(view);
        handleYoungerMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is cached, so a second onCreateView returns the same root instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(com.xx.reader.R.layout.qr_book_stack_classify_layout, container, false);
        }
        return rootView;
    }

    /**
     * Uses getView(), so it only works after the view exists. When younger mode is on, the tab bar
     * is hidden, horizontal swiping is turned off and the pager is pinned to page 2; when it is
     * off, the bar and swiping come back.
     */
    public void handleYoungerMode() {
        if (YoungerModeUtil.isYoungerModeOn()) {
            ViewHolder.findCachedView(getView(), R.id.common_tab_tabs_layout).setVisibility(View.GONE);
            mViewPager.setCanHorizontalScroll(false);
            mViewPager.setCurrentItem(2);
        } else {
            ViewHolder.findCachedView(getView(), R.id.common_tab_tabs_layout).setVisibility(View.VISIBLE);
            mViewPager.setCanHorizontalScroll(true);
        }
    }

    /**
     * Hides the left and right title views and the bottom layout of the shared layout.
     */
    protected void changeUiStyle(View view) {
        View title = ViewHolder.findCachedView(view, R.id.title_left);
        title.setVisibility(View.GONE);
        View rightTitle = ViewHolder.findCachedView(view, R.id.title_right);
        rightTitle.setVisibility(View.GONE);
        View layoutBottom = ViewHolder.findCachedView(view, com.xx.reader.R.id.layout_bottom);
        layoutBottom.setVisibility(View.GONE);
    }

    /**
     * Builds the rank request and the tab handler from the remembered selection. A rank flag
     * passed in the arguments overrides the one taken from the remembered sub-tab, and an argument
     * cate id overrides the saved rank cate id. Example: no argument flag and a saved sub-index of
     * 1 give sub-tab 1's flag.
     */
    protected void createTabCallBackHandler() {
        String pereRank = getRankFlag(mTabSelect.getSubTabIndex(parentTabIndex));
        if (!TextUtils.isEmpty(mRankFlag)) {
            pereRank = mRankFlag;
        }

        String cateId = mTabSelect.getActionId();
        String rankCateId = mTabSelect.getRankCateId();
        String dealCateId = rankCateId;
        if (!TextUtils.isEmpty(mCateId)) {
            dealCateId = mCateId;
        }


        RankBoardItem rankBoardItem = new RankBoardItem();
        // An empty action id becomes 0; any other value must parse as a long or Long.parseLong
        // throws NumberFormatException.
        rankBoardItem.setActionId(TextUtils.isEmpty(cateId) ? 0 : Long.parseLong(cateId));
        rankBoardItem.setCateId(dealCateId);
        rankBoardItem.setRankFlag(pereRank);

        mRankArgItem = new RankArgItem("pn_stack_rank_detail");
        mRankArgItem.setPageSize(mPageSize);
        mRankArgItem.setFromBid(mFromBid);
        mRankArgItem.setExtraInfo(null);
        mRankArgItem.setRankBoardItem(rankBoardItem);
        mRankArgItem.setPageIndex(1);
        // The listener runs the handler's updates against this fragment's pager, tab list and
        // indicator.
        mBookStack2LvTabCallbackHandler = new BookStack2LvTabCallbackHandler(new BookStack2LvTabCallbackHandler.IUpdateListener() {
            @Override
            public void onTabPositionSelected(int index) {
                // This is where the indicator, hidden by initView and switchLv2Tab, becomes
                // visible again.
                mViewPager.setCurrentItem(index, false);
                mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
                BookStackLogger.logDebug(TAG, "onSetTabIndex  index: " + index);

            }

            @Override
            public void onTabListChanged(List<TabInfo> tabList) {
                // The list is refilled in place, and the guide pop is tried once the new tabs are
                // in it.
                mTabList.clear();
                mTabList.addAll(tabList);
                BookStackGuidePopHelper.instance.tryShowGuidePop(NativeBookStoreStackClassifyFragment.this, mPagerSlidingTabStrip, mTabList);
                mPagerAdapter.setTabInfos(mTabList);
                mPagerAdapter.notifyDataSetChanged();
                BookStackLogger.logDebug(TAG, "onTabChange  mTabList.size: " + mTabList.size());
            }

            @Override
            public void onTabTypeChanged(int tabType) {
            }
        });
        // The handler gets the level-1 tab only after the listener is attached.
        mBookStack2LvTabCallbackHandler.setTabLv1(mTabLv1);
    }

    protected void initView(final View view) {
        mViewPager = (InnerNestedViewPager) ViewHolder.findCachedView(view, R.id.common_tab_viewpager);
        mViewPager.setViewPager(parentViewPager);
        // The adapter receives mTabList and uses the handler as its tab data listener.
        mPagerAdapter = new NativeBookStackFragmentPagerAdapter(getChildFragmentManager(), 0, mTabList);
        mPagerAdapter.setTabDataListener(mBookStack2LvTabCallbackHandler);
        mPagerAdapter.setParentFragment(this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setEnableScroll(true);
        // One page on each side of the current one is kept alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.initViewPager();
        // shouldIntercept always returns true; reset does nothing.
        mViewPager.setShouldIntercept(new RankBoardViewPage.ShouldIntercept() {

            @Override
            public void reset() {
            }

            @Override
            public boolean shouldIntercept() {
                return true;
            }
        });


        mPagerSlidingTabStrip = (MagicIndicator) ViewHolder.findCachedView(view, R.id.common_tab_tabs);
        // Moves the indicator from the center to the bottom of its RelativeLayout parent, with
        // left and bottom margins and wrap-content height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPagerSlidingTabStrip.getLayoutParams();
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.common_dp_12);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        mPagerSlidingTabStrip.setLayoutParams(params);
        // It stays invisible until the handler reports a selected position.
        mPagerSlidingTabStrip.setVisibility(View.INVISIBLE);

        // Picking an entry in a zip tab menu switches the level-2 tab to that entry's select
        // index.
        magicIndicatorDelegate = new BookStackMenuIndicatorDelegate(getActivity(), mPagerSlidingTabStrip, mViewPager, mTabList, new BookStackMenuIndicatorDelegate.IIndicatorListener() {
            @Override
            public void onZipTabSelected(ZipTabInfo zipTabInfo) {
                if (zipTabInfo == null) {
                    BookStackLogger.logError(TAG, "onMenuItemClick zipTabInfo is null");
                    return;
                } else if (mBookStack2LvTabCallbackHandler == null) {
                    BookStackLogger.logError(TAG, "onMenuItemClick mBookStack2LvTabCallbackHandler is null");
                    return;
                }
                int selectPos = zipTabInfo.getSelectIndex();
                switchLv2Tab(selectPos);
            }
        });

        magicIndicatorDelegate.initNavigator();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps both this fragment and the handler in step with the pager.
                mCurFragmentIndex = position;
                if (mBookStack2LvTabCallbackHandler != null) {
                    mBookStack2LvTabCallbackHandler.setCurPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on the page chosen by getFirstSelectIndex.
        mViewPager.setCurrentItem(mCurFragmentIndex, false);
        View line = ViewHolder.findCachedView(view, R.id.common_tab__line);
        line.setVisibility(View.GONE);
        // The handler receives the indicator only after the navigator has been built.
        if (mBookStack2LvTabCallbackHandler != null) {
            mBookStack2LvTabCallbackHandler.setMagicIndicator(mPagerSlidingTabStrip);
        }
    }

    @Override
    public void dispatchSameFragmentClick() {
        // Forwards a repeat click on this tab to the child page now shown, and does nothing while
        // this fragment is not visible.
        if (!isVisible()) {
            return;
        }
        BaseFragment currentPage = mPagerAdapter.getFragment(mCurFragmentIndex);
        if (currentPage == null) {
            return;
        }
        currentPage.dispatchSameFragmentClick();
    }

    public void setParentViewPager(ViewPager parentViewPager) {
        this.parentViewPager = parentViewPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every field is read from the hash arguments with a plain cast.
        if (getHashArguments() != null) {
            mFromBid = (long) getHashArguments().get("KEY_FROM_BID");
            mPageSize = (int) getHashArguments().get("KEY_PAGE_SIZE");
            parentTabIndex = (int) getHashArguments().get("KEY_PAGE_TAB_INDEX");
            isHomePage = (boolean) getHashArguments().get("KEY_IS_HOME_PAGE");
            mRankId = (String) getHashArguments().get("KEY_RANK_ID");
            mTabLv1 = (BookStackTabInfo.TabLv1) getHashArguments().get("KEY_PAGE_TAB");
            mCateId = (String) getHashArguments().get("KEY_RANK_CATE_ID");
            mCateType = (String) getHashArguments().get("KEY_RANK_CATE_TYPE");
            mRankFlag = (String) getHashArguments().get("URL_BUILD_PERE_RANK");

            // KEY_ACTIONID goes only into enterBundle; the other values also stay in fields.
            enterBundle.putString("KEY_ACTIONID", (String) getHashArguments().get("KEY_ACTIONID"));
            enterBundle.putLong("KEY_FROM_BID", mFromBid);
            enterBundle.putInt("KEY_PAGE_SIZE", mPageSize);
            enterBundle.putString("KEY_RANK_ID", mRankId);
            enterBundle.putString("URL_BUILD_PERE_RANK", mRankFlag);
            enterBundle.putString("KEY_RANK_CATE_ID", mCateId);
            enterBundle.putString("KEY_RANK_CATE_TYPE", mCateType);
        }

        // KEY_PAGE_REMEMBER_SELECTED_TAB_POSITION set to true picks the home-page selector; false
        // or a missing key picks the two-level-page selector. Both get enterBundle and
        // BookStackTabHandler's level-1 tab list.
        if (getHashArguments() != null && getHashArguments().containsKey("KEY_PAGE_REMEMBER_SELECTED_TAB_POSITION")) {
            if ((boolean) getHashArguments().get("KEY_PAGE_REMEMBER_SELECTED_TAB_POSITION")) {
                mTabSelect = new StackTabSelectForHomePage(enterBundle, BookStackTabHandler.getInstance().getTabLv1List());
            } else {
                mTabSelect = new StackTabSelectForTwoLevelPage(enterBundle, BookStackTabHandler.getInstance().getTabLv1List());
            }
        } else {
            mTabSelect = new StackTabSelectForTwoLevelPage(enterBundle, BookStackTabHandler.getInstance().getTabLv1List());
        }
        Config.UserConfig.setBookStackRefreshFlag(ReaderApplication.getApplicationImp(), false);
        // Registers for preference changes from a home-page parent; onDestroyView unregisters.
        if (getParentFragment() instanceof NativeBookStoreStackFragmentForHomePage) {
            ((NativeBookStoreStackFragmentForHomePage) getParentFragment()).registerPreferenceChangeListener(this);
        }
        // Runs last because it reads mTabSelect, mTabLv1, mRankFlag, mCateId, mPageSize and
        // mFromBid, all set above.
        createTabCallBackHandler();
    }



    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Retries the guide pop each time the fragment resumes, using the current tabs.
        BookStackGuidePopHelper.instance.tryShowGuidePop(this, mPagerSlidingTabStrip, mTabList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getParentFragment() instanceof NativeBookStoreStackFragmentForHomePage) {
            ((NativeBookStoreStackFragmentForHomePage) getParentFragment()).unregisterPreferenceChangeListener(this);
        }
    }

    @Override
    public void onPreferenceChanged(int flag) {
        // Only the home-page instance reacts, and it uses the flag as the level-2 tab index.
        if (isHomePage) {
            setCurrentFragment(flag);
        }
    }

    public void setCurrentFragment(int position) {
        switchLv2Tab(position);
    }

    /**
     * Stores cateId as the rank cate id, which createTabCallBackHandler reads on the next
     * creation.
     */
    public void onRankBoardSelected(int position, String cateId) {
        mTabSelect.setRankCateId(cateId);
    }

    @Override
    public void showProgress(@StringRes int stringRes) {
        // Shows a progress dialog with the given string resource.
        ProgressDialogHelper.show(this, stringRes);
    }
}

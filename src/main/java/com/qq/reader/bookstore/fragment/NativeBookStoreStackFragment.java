/*
 * Shows book-stack category pages in a view pager with a tab strip above it, one page per visible
 * level-one tab. onCreate reads the entry bundle and builds the tab selection. onViewCreated then
 * runs initData, initView, changeUiStyle and handleYoungerMode in that order. initData fills
 * mTabList, which the pager adapter and the indicator delegate both read. mCurFragmentIndex is
 * shared by the page listener, the resume and pause tasks and the same-tab click. Pause and resume
 * reach the current child page through handler tasks that run 50 ms later.
 */
package com.qq.reader.bookstore.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.bookstore.adapter.NativeBookStoreFragmentPageAdapter;
import com.qq.reader.bookstore.manager.BookStackTabHandler;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.widget.magicindicator.FeedMagicIndicatorDelegate;
import com.qq.reader.common.widget.magicindicator.MagicIndicatorDelegate;
import com.qq.reader.module.bookstore.qnative.business.stack.StackTabSelect;
import com.qq.reader.module.bookstore.qnative.business.stack.StackTabSelectForTwoLevelPage;
import com.qq.reader.module.bookstore.qnative.model.BookStackTabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.RankBoardViewPage;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.adapter.SlipedFragmentStatePagerAdapter;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class NativeBookStoreStackFragment extends BaseFragment {
    /**
     * One entry per pager page, shared by reference with the adapter and the indicator delegate.
     * It must be filled by initData before initView, which also sizes the offscreen page limit
     * from it.
     */
    private final List<TabInfo> mTabList = new ArrayList<>();
    protected MagicIndicator mPagerSlidingTabStrip;

    protected WebAdViewPager mViewPager;
    protected StackTabSelect mTabSelect;

    /**
     * Pager position of the selected page. It is seeded from mTabSelect in initData and updated by
     * onPageSelected.
     */
    protected int mCurFragmentIndex = 0;

    protected View mYoungerModeMaskCommonView;
    protected View mYoungerModeMaskHomeView;
    private View mYoungerModeMaskView;

    /**
     * Cached after the first successful lookup in getEnterBundle.
     */
    private Bundle mEnterBundle;
    protected NativeBookStoreFragmentPageAdapter mPagerAdapter;
    /**
     * Lets IOnResume skip re-sending the visible hint on the very first resume.
     */
    private boolean isFirstOnResume = true;

    private long mFromBid;
    private int mPageSize;
    private String mRankId;
    private String rankFlag;
    private String cateId;
    private String cateType;

    private View rootView;
    private MagicIndicatorDelegate magicIndicatorDelegate;
    /**
     * Looks up the current child when it runs, not when it is posted, so a tab change inside the
     * 50 ms delay shows the newly selected page.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            final BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.dispatchShow();
            }
        }
    };
    private Runnable pauseTask = new Runnable() {
        @Override
        public void run() {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.dispatchOnHide();
            }
        }
    };

    /**
     * Both pending tasks are cancelled before posting, so only the latest call survives. For
     * example, a pause followed by a resume within 50 ms ends with only dispatchShow, never
     * dispatchOnHide.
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
     * When the mode is on, the mask covers the status bar plus the title bar height, horizontal
     * swiping is locked and the pager jumps to page 0. It depends on changeUiStyle having set
     * mYoungerModeMaskCommonView, which is why it runs after that method.
     */
    private void handleYoungerMode() {
        if (YoungerModeUtil.isYoungerModeOn()) {
            ViewGroup.LayoutParams layoutParams = mYoungerModeMaskCommonView.getLayoutParams();
            layoutParams.height = CommonConstant.statusBarHeight + getResources().getDimensionPixelSize(R.dimen.bookstore_titlerbar_height);
            mYoungerModeMaskCommonView.setLayoutParams(layoutParams);

            mYoungerModeMaskCommonView.setVisibility(View.VISIBLE);
            mViewPager.setCanHorizontalScroll(false);
            mViewPager.setCurrentItem(0);
        } else {
            mYoungerModeMaskCommonView.setVisibility(View.GONE);
            mViewPager.setCanHorizontalScroll(true);
        }
    }

    /**
     * Rebuilds mTabList from scratch, so calling it again gives no duplicates. Hidden level-one
     * tabs are skipped, but KEY_PAGE_TAB_INDEX keeps the index in the full list. If entry 1 is
     * hidden, entry 2 becomes pager page 1 while carrying index 2.
     */
    private void initData() {
        mTabList.clear();
        mCurFragmentIndex = mTabSelect.getTabIndex();
        List<BookStackTabInfo.TabLv1> lvList = BookStackTabHandler.getInstance().getTabLv1List();

        for (int i = 0; i < lvList.size(); i++) {
            BookStackTabInfo.TabLv1 tabLv1 = lvList.get(i);
            if(!tabLv1.isVisible()){
                continue;
            }
            HashMap<String, Object> args = new HashMap<>();
            args.put("URL_BUILD_PERE_RANK", rankFlag);
            args.put("KEY_FROM_BID", mFromBid);
            args.put("KEY_PAGE_SIZE", mPageSize);
            args.put("KEY_PAGE_TAB", tabLv1);
            args.put("KEY_PAGE_TAB_INDEX", i);
            args.put("KEY_PAGE_REMEMBER_SELECTED_TAB_POSITION", rememberSelectedTabPosition());
            args.put("KEY_IS_HOME_PAGE", isHomePage());
            args.put("KEY_RANK_CATE_ID", cateId);
            args.put("KEY_RANK_CATE_TYPE", cateType);
            // The rank id is only added when non-empty, so the child sees no key at all rather
            // than an empty string.
            if (!TextUtils.isEmpty(mRankId)) {
                args.put("KEY_RANK_ID", mRankId);
            }

            // The page class comes from getSubFragment, so subclasses can change it; the tab title
            // is the tab's Chinese name.
            TabInfo tabInfo = new TabInfo(getSubFragment(), "", tabLv1.getChineseName(), args);
            mTabList.add(tabInfo);

        }
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
        onFragmentPause();
        dispatchOnPause();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // On later resumes the current child is told again that it is visible. The count check
        // keeps a stale index from reaching the adapter.
        if (mPagerAdapter != null && mPagerAdapter.getCount() > mCurFragmentIndex
                && mPagerAdapter.getFragmentOrNull(mCurFragmentIndex) != null
                && !isFirstOnResume) {
            mPagerAdapter.getFragmentOrNull(mCurFragmentIndex).setUserVisibleHint(true);
        }
        isFirstOnResume = false;
        // The mode is queried again on every resume, so a change made while this page was away
        // takes effect.
        handleYoungerMode();

        onFragmentResume();
        dispatchOnResume();
    }

    /**
     * Must run after initView, because it reads mYoungerModeMaskView and the tab strip that
     * initView looks up. It shows the back button, hides the right title button and the bottom
     * container, and centres the tab strip in place of left alignment.
     */
    protected void changeUiStyle(View view) {
        mYoungerModeMaskCommonView = mYoungerModeMaskView;

        View leftView = ViewHolder.findCachedView(view, R.id.title_left);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                EventTrackAgent.onClick(v);
            }
        });

        View rightView = ViewHolder.findCachedView(view, R.id.title_right);
        rightView.setVisibility(View.GONE);

        View bottomContainer = ViewHolder.findCachedView(view, com.xx.reader.R.id.layout_bottom);
        bottomContainer.setVisibility(View.GONE);

        RelativeLayout.LayoutParams indicatorLP = (RelativeLayout.LayoutParams) mPagerSlidingTabStrip.getLayoutParams();
        indicatorLP.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        indicatorLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPagerSlidingTabStrip.setLayoutParams(indicatorLP);
    }

    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {
            @Override
            public void onPostThemeChanged() {
            }

            @Override
            public void onPreThemeChanged() {

            }
        };
    }

    @Override
    public void dispatchSameFragmentClick() {
        // Forwarded only while this fragment is visible and the selected child exists.
        if (!isVisible()) {
            return;
        }
        BaseFragment fragment = mPagerAdapter.getFragmentOrNull(mCurFragmentIndex);
        if (fragment == null) {
            return;
        }
        fragment.dispatchSameFragmentClick();
    }

    @Nullable
    public BaseFragment getCurrentFragment() {
        return mPagerAdapter != null ? mPagerAdapter.getFragmentOrNull(mCurFragmentIndex) : null;
    }

    /**
     * Reads the "key_data" bundle from the hash arguments. It returns null when it is absent, and
     * it looks again on the next call because only a non-null result is cached.
     */
    protected Bundle getEnterBundle() {
        if (mEnterBundle != null) {
            return mEnterBundle;
        }

        HashMap<String, Object> bundleParam = (HashMap<String, Object>) getHashArguments();
        if (bundleParam != null) {
            mEnterBundle = (Bundle) bundleParam.get("key_data");
        }
        return mEnterBundle;
    }


    protected MagicIndicatorDelegate getMagicIndicatorDelegate() {
        return magicIndicatorDelegate;
    }

    /**
     * Subclasses override this to choose the fragment class used for every page.
     */
    public Class getSubFragment() {
        return NativeBookStoreStackClassifyFragment.class;
    }


    protected void initView(View view) {
        mViewPager = (WebAdViewPager) ViewHolder.findCachedView(view, R.id.common_tab_viewpager);
        // The adapter is given the same list object as the indicator. The offscreen limit equals
        // the tab count, so every page stays alive once created.
        mPagerAdapter = new NativeBookStoreFragmentPageAdapter(getChildFragmentManager(), mTabList, mViewPager);
        mPagerAdapter.setParentFragment(this);
        mViewPager.addOnPageChangeListener(mPagerAdapter.getForwardingPageListener());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setEnableScroll(true);
        mViewPager.setOffscreenPageLimit(mTabList.size());
        mViewPager.initViewPager();
        // Interception is always requested, and reset has nothing to undo.
        mViewPager.setShouldIntercept(new RankBoardViewPage.ShouldIntercept() {
            @Override
            public boolean shouldIntercept() {
                return true;
            }

            @Override
            public void reset() {
            }
        });
        mPagerSlidingTabStrip = (MagicIndicator) ViewHolder.findCachedView(view, R.id.common_tab_tabs);
        magicIndicatorDelegate = new FeedMagicIndicatorDelegate(getContext(),
                mPagerSlidingTabStrip,
                mViewPager,
                mTabList);
        magicIndicatorDelegate.initNavigator();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is stored both locally and in mTabSelect, so the selected tab is
                // kept by the selection object as well.
                mCurFragmentIndex = position;
                mTabSelect.setTabIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ScreenModeUtils.changeTitleBarHeight(view, R.id.common_tab_tabs_layout);

        // Opens the remembered tab without a swipe animation.
        mViewPager.setCurrentItem(mCurFragmentIndex, false);

        View titleBottomLine = ViewHolder.findCachedView(
                view, R.id.common_tab__line);
        titleBottomLine.setVisibility(View.GONE);

        // These views are only found here; changeUiStyle later picks mYoungerModeMaskView as the
        // mask that handleYoungerMode resizes.
        mYoungerModeMaskView = ViewHolder.findCachedView(view, com.xx.reader.R.id.ll_stack_younger_mode_mask);
        mYoungerModeMaskHomeView = ViewHolder.findCachedView(view, com.xx.reader.R.id.ll_stack_younger_mode_mask_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getEnterBundle() != null) {
            Bundle bundle = getEnterBundle();
            // Defaults when a key is missing: bid 0, page size -1 and empty strings.
            mFromBid = bundle.getLong("KEY_FROM_BID", 0L);
            mPageSize = bundle.getInt("KEY_PAGE_SIZE", -1);
            mRankId = bundle.getString("KEY_RANK_ID", "");
            rankFlag = bundle.getString("URL_BUILD_PERE_RANK", "");
            cateId = bundle.getString("KEY_RANK_CATE_ID", "");
            cateType = bundle.getString("KEY_RANK_CATE_TYPE", "");
        }
        // The tab selection is built even when there is no entry bundle, since initData always
        // reads from it.
        mTabSelect = new StackTabSelectForTwoLevelPage(getEnterBundle(), BookStackTabHandler.getInstance().getTabLv1List());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept and returned again, so recreating the view reuses the same
        // hierarchy and its state.
        if (rootView == null) {
            rootView = inflater.inflate(com.xx.reader.R.layout.qr_book_stack_layout, container, false);
        }
        return rootView;
    }

    public void onRankTabSelected(int position, String tabRankId) {
        // Only the rank id reaches the tab selection.
        mTabSelect.setRankCateId(tabRankId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hardware acceleration is added to the host window for every device model key except this
        // one.
        if (!"Meizu_M040".equals(Constant.deviceModelKey)) {
            if (getActivity() != null) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
        // Order matters: the data must exist before the adapter is built, the views before the
        // style changes, and the mask before the younger-mode layout.
        initData();
        initView(view);
        changeUiStyle(view);
        handleYoungerMode();
    }

    protected void updateTheme() {
        // Must run after onCreateView and initView, since it touches rootView and the indicator
        // delegate.
        rootView.setBackgroundDrawable(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.skin_gray100));
        magicIndicatorDelegate.refresh();
    }

    /**
     * Hook for subclasses; initData copies this value and rememberSelectedTabPosition into every
     * page's arguments.
     */
    protected boolean isHomePage() {
        return false;
    }

    // 是否记住每次tab切换的位置
    protected boolean rememberSelectedTabPosition() {
        return false;
    }

    @Override
    public void showProgress(@StringRes int msgRid) {
        ProgressDialogHelper.show(this, msgRid);
    }

}

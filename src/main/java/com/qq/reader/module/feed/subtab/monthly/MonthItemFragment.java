/*
 * A swipe-refresh list tab that lives inside a FeedTabMonthFragment parent and leans on it for the
 * scroll listener, tab switching, the spinner offset and pull-to-refresh. Each scroll event is
 * passed to the parent's ListViewScrollListener, updates the pull-down header's scroll distance,
 * and shows or hides the vip_area_bg view by scroll direction, but only while isExist is 0.
 * doFunction handles Bundle commands by function_type: tab switch, banner images, banner colors
 * and banner height. Afterwards it either opens VIP payment or forwards the Bundle to an
 * IEventListener parent. Visibility changes start or stop the banner card's auto scroll, notify
 * cards that implement IFeedFragment2CardListener, and mark the NativeServerMonthAreaPage for
 * refresh and card exposure.
 */
package com.qq.reader.module.feed.subtab.monthly;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthTabUserInfoAndBannerCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerMonthAreaPage;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.module.feed.impl.IFeedFragment2CardListener;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonthItemFragment extends NativeCommonSwipeRefreshListFragment implements SwipeRefreshLayout.OnSwipeListener {
    /**
     * Top pixel of the first visible child from the last scroll event; it is the baseline for
     * pixel-level direction checks while the first visible item stays the same.
     */
    protected int mLastScrollY;
    /**
     * last first visable item when scroll
     */
    protected int mPreviousFirstVisibleItem;
    /**
     * Stays null until setmOnScrollListener is called; each scroll event forwards to it once it is
     * set.
     */
    private ListViewScrollListener tabOnscrollListener;
    /**
     * Latest AbsListView scroll state; returnTop only jumps when this is SCROLL_STATE_IDLE.
     */
    protected int state;
    /**
     * Set by function_type 14 and used by getCurActionTag as an index into the page's action tags.
     */
    int mCurPageIndex;
    /**
     * Set through setParentFragmentVisible; setUserVisibleHint exposes cards only when this and
     * the tab's own visibility are both true.
     */
    private boolean isParrentFragmentVisible;
    public static final String SWITCH_BANNER_IMAGE_URL = "switch_banner_image_url";
    public static final String SWITCH_BANNER_UPDATE_IMMEDIATELY = "switch_banner_update_immediately";
    public static final String SWITCH_BANNER_IMAGE_URL_LIST = "switch_banner_image_url_list";
    public static final String INDEX_SWITCH_TAB = "INDEX_SWITCH_TAB";
    /**
     * A change in the top child's position larger than this many pixels, within a single scroll
     * event, counts as a scroll up or down.
     */
    protected int mScrollThreshold;

    // 标识banner区域是否隐藏
    protected int isExist;
    /**
     * Null until function_type 26 arrives with VIP_BANNER_EXIST 0 or 1; getBannerBgColor returns
     * it unchanged.
     */
    private Integer bannerBgColor;
    public static final String VIP_BANNER_EXIST="vip_banner_exist";
    public static final String VIP_BANNER_TOP_COLOR="vip_banner_top_color";
    /**
     * Assigned in initPullDownView; null when the parent fragment is not a FeedTabMonthFragment.
     */
    protected FeedTabMonthFragment feedTabMonthFragment;
    // 滑动偏移量
    protected int topOffset;

    @Override
    public int getLayoutResId() {
        return R.layout.feed_month_item_fragment;

    }

    /**
     * Reads the "key_data" Bundle from the hash arguments and returns its KEY_JUMP_PAGEDID string,
     * or null when the arguments, the Bundle or a non-empty value is missing.
     */
    private String getPageId() {
        String pageId = null;
        if (getHashArguments() != null && getHashArguments().get("key_data") != null) {
            {
                Bundle bd = (Bundle) getHashArguments().get("key_data");
                if (bd != null && !TextUtils.isEmpty(bd.getString("KEY_JUMP_PAGEDID"))) {
                    {
                        pageId = bd.getString("KEY_JUMP_PAGEDID");
                    }
                }
            }
        }
        return pageId;
    }

    /** Binds the page statistics of this month area (its KEY_JUMP_PAGEDID as pdid) to the page's root view. */
    protected void bindStatPageId(View view) {
        String pageId = getPageId();
        if (view != null && !TextUtils.isEmpty(pageId)) {
            StatisticsBinder.bindPageStatistical(view, new AppStaticPageStat(pageId));
        }
    }

    /**
     * Asks the parent to re-bind its scroll listener and always returns null, so the caller checks
     * tabOnscrollListener again instead of using the result.
     */
    private ListViewScrollListener searchParentOnScrollListener() {
        Fragment parent = getParentFragment();
        if (parent instanceof FeedTabMonthFragment) {
            FeedTabMonthFragment feedTabMonthFragment = (FeedTabMonthFragment) parent;
            feedTabMonthFragment.reBindFragmentScrollListener(true);
        }
        return null;
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The listener is looked up lazily because the parent may not have supplied it
                // when scrolling starts.
                if (tabOnscrollListener == null) {
                    searchParentOnScrollListener();
                }
                if (tabOnscrollListener != null) {
                    tabOnscrollListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, MonthItemFragment.this.getParentFragment());
                }
                //根据滑动实时更新下拉刷新头的状态
                mPullDownView.setListScrollDist(getListScrollDist());
                // An empty list skips the background toggle, but the header distance above is
                // still updated.
                if (totalItemCount == 0)
                    return;
                // With the same first item, direction comes from the pixel top of that item; when
                // the first item changes, it comes from the item index.
                if (isSameRow(firstVisibleItem)) {
                    //第一个可见项未变化
                    final int newScrollY = getTopItemScrollY();
                    // Example: mLastScrollY -40, newScrollY -90, threshold 20 gives a delta of 50,
                    // and since -40 > -90 the content moved up, so the background is hidden.
                    final boolean isSignificantDelta = Math.abs(mLastScrollY - newScrollY) > mScrollThreshold;
                    if (isSignificantDelta) {
                        if (mLastScrollY > newScrollY) {
                            //往上推，隐藏banner区域之上的背景
                            if (isExist == 0) {//没有会员时候才有背景切换
                                mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.GONE);
                            }
                        } else {
                            //往下拉，显示banner区域之上的背景
                            if (isExist == 0) {//没有会员时候才有背景切换
                                // Pulling down only shows the background again once the list is
                                // back at item 0.
                                if (firstVisibleItem == 0) {
                                    mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // The baseline is saved on every event in this branch, so the threshold is
                    // compared per event and small moves do not add up.
                    mLastScrollY = newScrollY;
                } else {
                    // Example: the first visible item going from 2 to 3 means the list was pushed
                    // up, so the background is hidden.
                    if (firstVisibleItem > mPreviousFirstVisibleItem) {
                        //往上推，隐藏banner区域之上的背景
                        if (isExist == 0) {
                            //没有会员时候才有背景切换
                            mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.GONE);
                        }
                    } else {
                        if (isExist == 0) {
                            //没有会员时候才有背景切换
                            //往下拉，显示banner区域之上的背景
                            if (firstVisibleItem == 0) {
                                mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Both baselines are reset here so the next event with the same first item
                    // compares against the new row.
                    mLastScrollY = getTopItemScrollY();
                    mPreviousFirstVisibleItem = firstVisibleItem;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                state = scrollState;
            }
        };
    }

    /**
     * True while the first visible adapter position matches the one saved at the last row change.
     */
    protected boolean isSameRow(int firstVisibleItem) {
        return firstVisibleItem == mPreviousFirstVisibleItem;
    }

    /**
     * Returns the first child's top in pixels, which is 0 or negative as it scrolls off, and 0
     * when the list or child is absent.
     */
    protected int getTopItemScrollY() {
        if (mXListView == null || mXListView.getChildAt(0) == null) {
            return 0;
        }
        View topChild = mXListView.getChildAt(0);
        return topChild.getTop();
    }

    /**
     * Delegates the tab change to the parent; nothing happens when the parent is of another type.
     */
    protected void doFuctionSwithTab(int index) {
        if (getParentFragment() instanceof FeedTabMonthFragment) {
            FeedTabMonthFragment feedTabMonthFragment = (FeedTabMonthFragment) getParentFragment();

            feedTabMonthFragment.setCurrentTabIndex(index, false);
        }
    }

    /**
     * Types 14 and 17 return early and skip the KEY_ACTION check and the forwarding below; every
     * other type, including unknown ones, falls through to them.
     */
    @Override
    public void doFunction(Bundle data) {
        if(null != data) {
            switch (data.getInt("function_type")) {
                case 14:
                   // The index is saved in mCurPageIndex before the parent switches tabs, so
                   // getCurActionTag then follows the new tab.
                   doFuctionSwithTab(mCurPageIndex = data.getInt(INDEX_SWITCH_TAB));
                    return;
                case 17://切换banner图片
                    String url = data.getString(SWITCH_BANNER_IMAGE_URL);
                    boolean updateImmediately = data.getBoolean(SWITCH_BANNER_UPDATE_IMMEDIATELY, false);
                    mPullDownView.setBackground(url, 1, updateImmediately);
                    // After a single banner image is set, the banner height is reset to
                    // common_banner_height.
                    mPullDownView.setBannerHeight(ReaderApplication
                            .getApplicationImp().getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.common_banner_height));
                    return;
                case 18://切换banner图片 list

                    ArrayList<String> urlList = data.getStringArrayList(SWITCH_BANNER_IMAGE_URL_LIST);
                    mPullDownView.setBackgroundUrlList(urlList);
                    mPullDownView.setBannerHeight(ReaderApplication
                            .getApplicationImp().getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.common_banner_height));
                    break;
                case 26:

                    //标识banner区域是否隐藏
                    isExist = data.getInt(VIP_BANNER_EXIST, 0);
                    if (isExist == 1) {
                        // The color string must be in a form Color.parseColor accepts; otherwise
                        // the exception leaves doFunction.
                        bannerBgColor = Color.parseColor(data.getString(VIP_BANNER_TOP_COLOR));
                        mPullDownView.setBackground(bannerBgColor.intValue());
                        mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.GONE);
                    } else if (isExist == 0) {
                        // With no member banner, the pull-down background turns black and
                        // vip_area_bg is shown so scrolling can toggle it.
                        bannerBgColor = Color.parseColor("#000000");
                        mPullDownView.setBackground(bannerBgColor.intValue());
                        mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.VISIBLE);
                    }
                    break;

                case 20:
                    mPullDownView.setBackground(ReaderApplication
                            .getApplicationImp().getResources().getColor(R.color.open_paymonth_vip_text_free_obtain));
                    // This type sets a fixed color and a 13 dp banner height rather than the
                    // common banner height.
                    mPullDownView.setBannerHeight(YWCommonUtil.dpToPx(13));
                    break;
                default:
                    break;
            }
            // "detail_2_openvip" opens VIP payment in place of forwarding the Bundle to the
            // parent.
            Object action = data.getString("KEY_ACTION");
            if("detail_2_openvip".equals(action)){
                new JSPay(getActivity()).openVip();
            }else{
                if(getParentFragment() instanceof IEventListener) {
                    ((IEventListener)getParentFragment()).doFunction(data);
                }
            }
        }

    }

    /**
     * Returns the action tag at mCurPageIndex, or null when there are no tags or the index is past
     * the end; with 3 tags, index 3 gives null.
     */
    public String getCurActionTag() {
        PageRankInfo rankInfo = mHoldPage.getRankInfo();
        if (rankInfo != null) {
            List<PageRankInfo.ActionTag> tags = rankInfo.getActionTags();
            if (tags != null && !tags.isEmpty() && mCurPageIndex < tags.size()) {
                return tags.get(mCurPageIndex).tag;
            }
        }
        return null;
    }

    protected XListView getXListView() {
        return mXListView;
    }

    public void setmOnScrollListener(ListViewScrollListener tabOnscrollListener) {
        this.tabOnscrollListener = tabOnscrollListener;

    }

    /**
     * Pull-up loading is turned off for this list before the pull-down view is set up.
     */
    @Override
    protected void initListViews(View rootView) {
        super.initListViews(rootView);
        mXListView.setPullLoadEnable(false);
        initPullDownView();

    }

    /**
     * With no FeedTabMonthFragment parent, neither the spinner offset nor the refresh listener is
     * set.
     */
    protected void initPullDownView() {
        feedTabMonthFragment = getInstanceFromParentType();
        if (feedTabMonthFragment != null) {
            // The parent's top offset is read when the runnable runs 200 ms later, not now. The
            // spinner range runs from that offset to that offset plus YWCommonUtil.dpToPx(64).
            mPullDownView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullDownView.setProgressViewOffset(false, feedTabMonthFragment.getTopOffset(), feedTabMonthFragment.getTopOffset() + YWCommonUtil.dpToPx(64));
                }
            }, 200);
            mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull-down refresh is handed to the parent so that it updates all of its
                    // items.
                    feedTabMonthFragment.updatewAllItem();
                }
            });
        }
    }

    protected FeedTabMonthFragment getInstanceFromParentType() {
        return getParentFragment() instanceof FeedTabMonthFragment ? (FeedTabMonthFragment) getParentFragment() : null;
    }

    /**
     * 返回listview scroll的距离
     */
    public int getListScrollDist() {

        // Returns Integer.MIN_VALUE once the first item is off screen, else the first child's top;
        // for example -30 after scrolling 30 px into item 0, and 0 for an empty list.
        if(mAdapter!=null && mAdapter.getCount()>0){
            if(mXListView.getFirstVisiblePosition()>0){//证明没划到头。
                return Integer.MIN_VALUE;
            }else{
                View view = mXListView.getChildAt(0);
                if(view!=null){
                    return  view.getTop();
                }
            }
        }
        return 0;
    }

    /**
     * topOffset is taken from the parent only when feedTabMonthFragment has already been set by
     * initPullDownView; otherwise it keeps its current value.
     */
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        if(feedTabMonthFragment!=null){
            setTopOffset(feedTabMonthFragment.getTopOffset());
        }
        mPullDownView.setOnSwipeListener(this);
        mPullDownView.setBannerHeight(ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.common_banner_height));
        // The refresh view is pulled up by topOffset and the banner padded down by the same
        // amount, so both line up below the parent's top area.
        mPullDownView.setmRefeshViewMarginBottom(-topOffset);
        mPullDownView.setmBannerPaddingTop(topOffset);
        mPullDownView.setRefreshAnimationStyle(1);
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    public void onSwipeStart() {
        stopBannerMove();
    }

    @Override
    public void onSwipe(int count) {

    }

    @Override
    public void onSwipeEnd() {
        startBannerMove();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isVisibleToUser = false;
        stopBannerMove();
        if (mHoldPage != null) {
            List<BaseCard> cards = mHoldPage.getCards();
            for (int i = 0; i < mHoldPage.getCards().size(); i++) {
                if(cards.get(i) instanceof IFeedFragment2CardListener) {
                    ((IFeedFragment2CardListener) cards.get(i)).onFeedFragmentPause();
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isVisibleToUser = true;
        startBannerMove();
        if (getActivity() instanceof MainActivity) {
            getPageId();
        }
        if (mHoldPage != null) {
            List<BaseCard> cards = mHoldPage.getCards();
            for (int i = 0; i < mHoldPage.getCards().size(); i++) {
                if (cards.get(i) instanceof IFeedFragment2CardListener) {
                    ((IFeedFragment2CardListener) cards.get(i)).onFeedFragmentResume();
                }
            }
        }
    }
    @Override
    public void refresh() {
        super.refresh();
        BaseCard monthBanner = mHoldPage.getCardMap().get("MonthAreaUserInfoCard");
        if (monthBanner != null) {
            if (monthBanner instanceof MonthTabUserInfoAndBannerCard) {
                ((MonthTabUserInfoAndBannerCard) monthBanner).refresh();
            }
        }
    }

    /**
     * Jumps to the first item, but only when the list is not scrolling or flinging.
     */
    public void returnTop() {

        if (state != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }
        if (mXListView != null) {
            mXListView.setSelection(0);
        }
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }


    /**
     * Keeps its own visibility flag; pending refresh and exposure happen only when the parent is
     * visible too, and a page of another type fails the cast, which is caught and printed.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        if (mHoldPage != null) {
            try {
                NativeServerMonthAreaPage page = (NativeServerMonthAreaPage) mHoldPage;
                if (isVisibleToUser && this.isParrentFragmentVisible) {
                    page.setPendingRefresh(isVisibleToUser);
                    exposure();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (mHoldPage != null) {
            try {
                NativeServerMonthAreaPage page = (NativeServerMonthAreaPage) mHoldPage;
                page.setPendingRefresh(getUserVisibleHint());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getListViewCrashTag() {
        return "NativePageFeedMonthTab";
    }

    /**
     * Own visibility flag, set by setUserVisibleHint, exposure and the pause and resume callbacks;
     * getUserVisibleHint returns it.
     */
    private boolean isVisibleToUser;

    public boolean getUserVisibleHint() {
        return isVisibleToUser;
    }

    /**
     * Marks the tab visible and the page as pending refresh, then exposes cards from the first to
     * the last visible list position; a page that is not a NativeServerMonthAreaPage is caught and
     * printed.
     */
    public void exposure() {
        isVisibleToUser = true;
        if (mHoldPage != null && mXListView != null) {
            try {
                NativeServerMonthAreaPage page = (NativeServerMonthAreaPage) mHoldPage;
                page.setPendingRefresh(true);
                if (isVisibleToUser) {
                    page.exposeCards(mXListView.getFirstVisiblePosition(), mXListView.getLastVisiblePosition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Null until function_type 26 sets it.
     */
    public Integer getBannerBgColor() {
        return bannerBgColor;
    }

    /**
     * Read and written by the parent side through these two accessors; setUserVisibleHint reads
     * the field directly.
     */
    public boolean isParentFragmentVisible() {
        return isParrentFragmentVisible;
    }

    public void setParentFragmentVisible(boolean parentFragmentVisible) {
        isParrentFragmentVisible = parentFragmentVisible;
    }

    public void stopBannerMove() {
        // The pager may show the page before its view (and page) is made.
        BaseCard monthBanner = mHoldPage == null ? null : mHoldPage.getCardMap().get("MonthAreaUserInfoCard");
        if (monthBanner != null) {
            if (monthBanner instanceof MonthTabUserInfoAndBannerCard) {
                ((MonthTabUserInfoAndBannerCard) monthBanner).stopBannerScroll();
            }
        }
    }
    public void startBannerMove() {
        // The pager may show the page before its view (and page) is made.
        BaseCard monthBanner = mHoldPage == null ? null : mHoldPage.getCardMap().get("MonthAreaUserInfoCard");
        if (monthBanner != null) {
            if (monthBanner instanceof MonthTabUserInfoAndBannerCard) {
                ((MonthTabUserInfoAndBannerCard) monthBanner).startBannerScroll();
            }
        }
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        try {
            if (getHashArguments() == null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("key_data", bundle.getBundle("key_data"));
                setHashArguments(params);
                bindStatPageId(mRootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

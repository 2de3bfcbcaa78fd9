/*
 * Base list fragment for feed tabs inside a tab container, an AbsTabFragmentParent. It shifts its
 * content below the container's top bar by the offset the container passes in. It forwards list
 * scrolls and the first row's top to the container. Pause and resume set a visibility flag and
 * pass visibility on to the FeedBasePage and to cards that listen for it. Card exposure is
 * reported only once the view has existed for one second. The refresh entry points leave force and
 * from-free flags behind. onUpdate reads and clears these flags to decide between a network reload
 * and reusing data that has not yet expired.
 */
package com.qq.reader.module.feed.subtab;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabFragmentParent;
import com.qq.reader.module.feed.activity.tabfragment.IFeedTabContainerMemberFrag;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.module.feed.impl.IFeedFragment2CardListener;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;

public abstract class FeedBaseFragment extends NativeCommonSwipeRefreshListFragment
        implements IFeedTabContainerMemberFrag {

    /**
     * Last top-bar offset from the container. It is used as the top padding of the content, the
     * loading view and the pull-down indicator.
     */
    protected int topPadding = 0;
    /**
     * Container set through setCreateObserver. It may be null, so each use is guarded.
     */
    protected AbsTabFragmentParent fragCreateObserver;
    /**
     * When true, onUpdate reshuffles unexpired data with refreshCards. visibleStatChanged(true)
     * clears it and onUpdate sets it back, so the first update after the page becomes visible
     * leaves the cards as they are.
     */
    private boolean isNeedExchange = true;
    /**
     * Set by forced refreshes or by a page that needsForceRequest. onUpdate then reloads even if
     * the data has not expired, and clears the flag.
     */
    protected boolean isForceRequestNetwork = false;
    protected boolean isFromFree = false;
    protected boolean isVisibleToUser = false;
    /**
     * Stays false until one second after onCreateView. Until then, becoming visible reports no
     * card exposure.
     */
    private boolean isNeedExposure = false;

    /**
     * Runs on the main looper, so the exposure flag is written on the UI thread like the rest of
     * this fragment's state.
     */
    private Handler changeIsNeedExposureHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@Nullable Message msg) {
            super.handleMessage(msg);
            isNeedExposure = true;
        }
    };

    /**
     * Offset already applied as padding. Repeat calls with the same offset are skipped, and
     * onCreateView resets it to 0 so a new view is padded again.
     */
    private int curSetTopPadding = 0;

    public void onUserProfileBack(String from) {
    }

    /**
     * Ignores offsets that are zero or less, the same offset twice, and calls made before a view
     * exists. It pads using the field topPadding, which both callers set equal to offset first.
     */
    private void configTopPadding(int offset) {
        View view = getView();
        if (offset <= 0 || offset == curSetTopPadding || view == null) {
            return;
        }
        if (needImmersive()) {
            doImmersive();
        } else {
            View rlContent = ViewHolder.get(view, R.id.rl_root);
            if (rlContent != null) {
                rlContent.setPadding(0, topPadding, 0, 0);
            }
        }
        curSetTopPadding = offset;
    }

    /**
     * 顶部栏偏移变化时，页面内容下移相应高度
     */
    @Override
    public void configTopBarOffset(int offset) {
        this.topPadding = offset;
        configTopPadding(offset);
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        // Each scroll asks the container for this fragment's listener again, so the container can
        // change it at any time. Scroll-state changes are ignored.
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (fragCreateObserver != null) {
                    ListViewScrollListener scrollListener = fragCreateObserver
                            .getScrollListener(FeedBaseFragment.this);
                    if (scrollListener != null) {
                        scrollListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                                FeedBaseFragment.this);
                    }
                }
            }
        };
    }

    protected void doImmersive() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setPadding(0, topPadding, 0, 0);
        }
        if (mPullDownView != null) {
            // The pull-down progress offset is applied 200 ms later and reads topPadding when it
            // runs. For example, with topPadding 100 the indicator moves from 100 px to 100 px
            // plus 64 dp.
            mPullDownView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullDownView.setProgressViewOffset(false, topPadding,
                            YWCommonUtil.dpToPx(64.0f) + topPadding);
                }
            }, 200L);
        }
    }

    @Override
    public abstract boolean needImmersive();

    @Override
    public int getCurrentScrollY() {
        // Returns the first row's top only while position 0 is the first visible row. A row
        // scrolled 30 px under the top gives -30. In every other case it returns
        // Integer.MAX_VALUE, meaning not at the top.
        if (mXListView == null) {
            return Integer.MAX_VALUE;
        }
        if (mXListView.getFirstVisiblePosition() == 0) {
            if (mXListView.getChildCount() > 0) {
                View view0 = mXListView.getChildAt(0);
                if (view0 == null) {
                    return Integer.MAX_VALUE;
                }
                return view0.getTop();
            }
        }
        return Integer.MAX_VALUE;
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        //ListView 不允许上拉加载
        mXListView.setPullLoadEnable(false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        Resources resources = getFromActivity().getResources();
        mRootView.setBackground(resources.getDrawable(R.drawable.skin_gray100));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resets exposure and padding state for the new view. The delayed message later sets the
        // exposure flag.
        isNeedExposure = false;
        curSetTopPadding = 0;
        changeIsNeedExposureHandler.sendEmptyMessageDelayed(0, 1000);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The type argument is not used. The refresh scrolls to the top and forces the network only if
     * preparePullDownUpdate or an earlier call asked for it.
     */
    public void onFeedTabClick(String type) {
        preparePullDownUpdate();
        refreshWithoutPulldown(true, isForceRequestNetwork, true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        visibleStatChanged(false);
        // Only cards that implement IFeedFragment2CardListener hear the pause.
        if (mHoldPage != null) {
            List cardList = mHoldPage.getCards();
            for (int i = 0; i < mHoldPage.getCards().size(); i++) {
                if (cardList.get(i) instanceof IFeedFragment2CardListener) {
                    ((IFeedFragment2CardListener) cardList.get(i)).onFeedFragmentPause();
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        visibleStatChanged(true);
        if (mHoldPage != null) {
            List cardList = mHoldPage.getCards();
            for (int i = 0; i < mHoldPage.getCards().size(); i++) {
                if (cardList.get(i) instanceof IFeedFragment2CardListener) {
                    ((IFeedFragment2CardListener) cardList.get(i)).onFeedFragmentResume();
                }
            }
        }
    }

    public void onGeneChanged() {
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    public void onRecommendChange() {
        refreshWithoutPulldown(true);
    }

    @Override
    public void onUpdate() {
        boolean isNeedUpdate = false;
        NativeBasePage nativeBasePage = mHoldPage;
        // Reloads when called from the free tab, when forced, or once the time passes the page's
        // expire time. FeedBasePage sets that at most ten minutes after a load. For example, a
        // second update five minutes after a load with neither flag set only ends the refresh.
        if (!isFromFree && !isForceRequestNetwork && System.currentTimeMillis() <= nativeBasePage
                .getExpireTime()) {
            isNeedUpdate = false;
        } else {
            isNeedUpdate = true;
        }

        if (isNeedUpdate) {
            isForceRequestNetwork = false;
            isFromFree = false;
            super.onUpdate();
            // The page is marked ready again after the reload that preparePullDownUpdate marked it
            // not ready for.
            if (mHoldPage != null && mHoldPage instanceof FeedBasePage) {
                ((FeedBasePage) mHoldPage).setReady(true);
            }
        } else {
            // 数据已存在，直接结束刷新状态
            if (mHoldPage != null) {
                if (isNeedExchange) {
                    mHoldPage.refreshCards();
                    refresh();
                }
            }
            // No network request is made, so the refresh state has to be ended here.
            super.onUpdateEnd();
        }
        isNeedExchange = true;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the container the first row's top, or 0 when there is no list or row yet. The
        // container can then set its title for this fragment. Any stored top-bar offset is then
        // applied to the new view.
        if (fragCreateObserver != null) {
            if (mXListView != null) {
                if (mXListView.getChildCount() > 0) {
                    View view0 = mXListView.getChildAt(0);
                    if (view0 != null) {
                        fragCreateObserver.changeContainerTitle(this, mXListView.getChildAt(0).getTop());
                    } else {
                        fragCreateObserver.changeContainerTitle(this, 0);
                    }
                } else {
                    fragCreateObserver.changeContainerTitle(this, 0);
                }
            } else {
                fragCreateObserver.changeContainerTitle(this, 0);
            }
        }
        configTopPadding(topPadding);
    }

    @Override
    public void preparePullDownUpdate() {
        // Only FeedBasePage pages take part. They are marked not ready until onUpdate reloads, and
        // those that need a forced request set the force flag.
        if (mHoldPage == null || !(mHoldPage instanceof FeedBasePage)) {
            return;
        }
        FeedBasePage feedBasePage = (FeedBasePage) mHoldPage;
        if (feedBasePage.needsForceRequest()) {
            isForceRequestNetwork = true;
        }
        feedBasePage.setReady(false);
    }

    public void refreshWithoutPulldown(boolean isScrollToTop, boolean isForceRequest,
            boolean isRecommend, boolean isFromFree) {
        // The force and from-free flags are stored even when the fragment is hidden, so its next
        // onUpdate still honours them. Only a visible fragment refreshes at once.
        if (isForceRequest) {
            isForceRequestNetwork = true;
        }
        if (isFromFree) {
            this.isFromFree = true;
        }
        if (isVisibleToUser) {
            refreshWithoutPulldown(isScrollToTop);
            if (isRecommend) {

                if (mXListView != null) {
                    // setSelection jumps to the first row before the smooth scroll to the same
                    // row.
                    mXListView.setSelection(0);
                    mXListView.smoothScrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void setCreateObserver(AbsTabFragmentParent absTabFragmentParent) {
        this.fragCreateObserver = absTabFragmentParent;
    }

    protected void visibleStatChanged(boolean visible) {
        isVisibleToUser = visible;
        FeedBasePage basePage = null;
        if (mHoldPage != null) {
            // A page that is not a FeedBasePage throws ClassCastException here. It is caught,
            // basePage stays null, and exposure and the status check below are skipped.
            try {
                basePage = (FeedBasePage) mHoldPage;
                basePage.setPageVisible(visible);
            } catch (Exception e) {
                //避免出现错误的page，导致崩溃
                e.printStackTrace();
            }
        }
        if (visible && basePage != null) {
            if (mXListView != null && isNeedExposure) {
                int preViewCount = mXListView.getHeaderViewsCount();
                // List positions include header views, so they are shifted to card indexes. For
                // example, with one header and rows 0 to 4 visible, cards 0 to 3 are exposed.
                basePage.exposeCards(
                        Math.max(mXListView.getFirstVisiblePosition() - preViewCount, 0),
                        mXListView.getLastVisiblePosition() - preViewCount);
            }
            isNeedExchange = false;
            // A page in status 1002 is refreshed in place when shown, without scrolling or forcing
            // the network.
            if (mHoldPage != null && mHoldPage.getStatus() == 1002) {
                refreshWithoutPulldown(false, false, false);
            }
        }
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return com.xx.reader.R.layout.native_fragment_feed_common;
    }

    /**
     * Same as the four-argument overload, with isFromFree false.
     */
    public void refreshWithoutPulldown(boolean isScrollToTop, boolean isForceRequest,
            boolean isRecommend) {
        refreshWithoutPulldown(isScrollToTop, isForceRequest, isRecommend, false);
    }
}

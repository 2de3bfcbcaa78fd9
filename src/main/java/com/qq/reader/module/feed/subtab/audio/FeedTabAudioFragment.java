/*
 * Audio zone tab: a swipe-refresh list whose header is a rotating advertisement banner, under a
 * titler bar with back and search buttons. The banner loop starts and stops on visibility changes,
 * resume and pause, swipe start and end, and list scrolling, so it runs only while the list top is
 * shown to the user. A main-looper handler allows card exposure one second after the view is
 * created; from then on, resume asks the hosted audio-zone page to expose the visible rows. Scroll
 * events are passed to the parent container's listener. The offset from configTopBarOffset becomes
 * the refresh banner padding in initViews.
 */
package com.qq.reader.module.feed.subtab.audio;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.module.audio.page.NativeServerPageOfAudioZone;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.model.TitlerControlModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabFragmentParent;
import com.qq.reader.module.feed.activity.tabfragment.IFeedTabContainerMemberFrag;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.module.feed.head.FeedHeadAdv;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.widget.titler.GrayBgEnableImageView;
import com.qq.reader.widget.titler.StateChangeTitler;
import com.xx.pay.R;

public class FeedTabAudioFragment extends NativeCommonSwipeRefreshListFragment implements
        IFeedTabContainerMemberFrag, View.OnClickListener, SwipeRefreshLayout.OnSwipeListener {
    /**
     * Advertisement position key passed to AdvertisementHandle both when the header is built and
     * when message 8012 refreshes it.
     */
    protected String getAdvPosition() {
        return "103957";
    }

    /**
     * 进入页面1秒后才允许曝光
     */
    private boolean mIsNeedExpose;
    /**
     * Any message sets the flag; only onCreateView sends one, and onDestroy removes pending
     * messages so none fires after destruction.
     */
    private Handler mChangeExposeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsNeedExpose = true;
        }
    };

    private FeedHeadAdv mFeedHeadAdv;
    /**
     * Holds the last AbsListView scroll state; onFeedTabClick acts only when it is 0, the idle
     * state.
     */
    int state = 0;// 0 滑动状态停止 1 正在滑动 2 滑动还没停止

    private StateChangeTitler titler;

    private AbsTabFragmentParent mObserver;
    /**
     * Read only in initViews, so configTopBarOffset must be called before that to take effect.
     */
    private int topPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //延迟1秒后允许曝光
        mIsNeedExpose = false;
        // Each new view turns exposure off and turns it back on one second later.
        mChangeExposeHandler.sendEmptyMessageDelayed(0, 1000);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return com.xx.reader.R.layout.fragment_audio_zone;
    }

    @Override
    public void configTopBarOffset(int offset) {
        topPadding = offset;
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                state = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mFeedHeadAdv != null) {
                    // The banner rotates only while the first row is at the top and the banner
                    // reports its top visible; any other position stops it.
                    if (firstVisibleItem <= 0 && mFeedHeadAdv.isTopVisible()) {
                        mFeedHeadAdv.startLoop();
                    } else {
                        mFeedHeadAdv.stopLoop();
                    }
                }
                if (mObserver != null) {
                    // The container supplies a listener per fragment; when it returns null, the
                    // scroll is not passed on.
                    ListViewScrollListener scrollListener = mObserver.getScrollListener(FeedTabAudioFragment.this);
                    if (scrollListener != null) {
                        scrollListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, FeedTabAudioFragment.this);
                    }
                }
            }
        };
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        if (mXListView != null) {
            mXListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyData() {
        super.notifyData();

        // Runs after every data refresh; addAdvHeader removes and re-adds the banner, so headers
        // do not pile up.
        addAdvHeader();
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        titler = view.findViewById(com.xx.reader.R.id.titler);
        titler.setBackgroundResource(R.drawable.skin_gray100);
        titler.resetStyle();
        // A fresh model with a visible title and 500 ms show and hide animations, attached to the
        // titler by makeMargin(false).
        titlerControlModel = new TitlerControlModel();
        titlerControlModel.withTitle = true; // 控制是否出现 TitleBar
        titlerControlModel.showDuration = 500;
        titlerControlModel.hideDuration = 500;
        titlerControlModel.mode = TitlerControlModel.TYPE_NORMAL;
        titlerControlModel.startPosition = 0;
        TextView tv = titler
                .findViewById(com.xx.reader.R.id.profile_header_title);
        tv.setText(getTitleStr());
        tv.setTypeface(null, Typeface.BOLD);
        GrayBgEnableImageView profile_header_left_back = titler.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        profile_header_left_back.setOnClickListener(this);
        ImageButton searchBtn = view.findViewById(R.id.profile_header_right_image);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setImageResource(com.xx.reader.R.drawable.titlebar_icon_search_selector);
        searchBtn.setBackgroundDrawable(null);

        searchBtn.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                JumpActivityUtil.goSearch(getActivity(), "", "");
            }
        });
        mPullDownView.setOnSwipeListener(this);
        // Uses topPadding as set by configTopBarOffset; if that was not called first, the field is
        // still 0.
        mPullDownView.setmBannerPaddingTop(topPadding);
        makeMargin(false);
    }

    protected String getTitleStr() {
        return "听书专区";
    }

    private TitlerControlModel titlerControlModel;

    private void makeMargin(boolean shouldClearTitler) {
        // true detaches the model and restores the default background and style; false attaches
        // titlerControlModel.
        if (shouldClearTitler) {
            titler.setBackgroundResource(R.drawable.skin_gray100);
            titler.resetStyle();
            titler.setConTrollerModel(null);
        } else {
            titler.setConTrollerModel(titlerControlModel);
        }
    }

    @Override
    public void onSwipe(int offset) {

    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // Reloads the banner's ads for the position key; the message counts as handled even
            // when no banner exists yet, so the parent never sees it.
            case 8012: {
                if (mFeedHeadAdv != null) {
                    mFeedHeadAdv.setAdvList(AdvertisementHandle.getInstance(getApplicationContext()).getAdvertisements(getAdvPosition()));
                }
                return true;
            }
            default:
                return super.handleMessageImp(msg);
        }
    }

    @Override
    public boolean needImmersive() {
        return false;
    }

    public void onRecommendChange() {

    }

    public void onGeneChanged() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (mFeedHeadAdv != null) {
                mFeedHeadAdv.startLoop();
            }
            setPageVisible(true);
        } else {
            if (mFeedHeadAdv != null) {
                mFeedHeadAdv.stopLoop();
            }
            setPageVisible(false);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return isVisibleToUser;
    }

    /**
     * 触发当前显示item曝光
     */
    private void exposure() {
        // Exposure covers the rows from the first to the last visible position, and only
        // audio-zone pages support it.
        if (mHoldPage != null && mHoldPage instanceof NativeServerPageOfAudioZone) {
            ((NativeServerPageOfAudioZone) mHoldPage).exposeVisibleCards(mXListView.getFirstVisiblePosition(),
                    mXListView.getLastVisiblePosition());
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (mFeedHeadAdv != null && getUserVisibleHint()) {
            mFeedHeadAdv.startLoop();
        }
        // Marks the page visible on every resume, while the banner restarts only when the hint is
        // true.
        setPageVisible(true);

        // Before the one-second delay has passed, resume skips exposure.
        if (mIsNeedExpose) {
            exposure();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (mFeedHeadAdv != null) {
            mFeedHeadAdv.stopLoop();
        }
        setPageVisible(false);
    }

    private void setPageVisible(boolean visible) {
        if (mHoldPage != null && mHoldPage instanceof NativeServerPageOfAudioZone) {
            ((NativeServerPageOfAudioZone) mHoldPage).setPageVisible(visible);
        }
    }

    public void onFeedTabClick(String currentTabTag) {
        // A tab tap reloads and scrolls to the top only while scrolling is idle; taps during a
        // scroll are ignored.
        if (state == 0 && mXListView != null) {
            refreshWithoutPulldown(true);
            mXListView.smoothScrollToPosition(0);
        }
    }

    /**
     * 添加广告头部
     */
    private void addAdvHeader() {
        // Without an activity the banner cannot be built, so nothing is added.
        if (getActivity() == null) {
            //容错
            return;
        }
        if (mFeedHeadAdv == null) {
            mFeedHeadAdv = new FeedHeadAdv(getActivity());
        } else {
            // When the banner is reused, its view is removed first, so the list never carries it
            // twice when notifyData runs again.
            if (mXListView.getHeaderViewsCount() > 0) {
                mXListView.removeHeaderView(mFeedHeadAdv.getView());
            }

        }
        mXListView.addHeaderView(mFeedHeadAdv.getView());
        mFeedHeadAdv.setAdvList(AdvertisementHandle.getInstance(getApplicationContext()).getAdvertisements(getAdvPosition()));
        // Gives the banner the titler's current measured height as its top offset.
        mFeedHeadAdv.setTopOffset(titler.getMeasuredHeight());
    }


    @Override
    public int getCurrentScrollY() {
        int scrollY;
        // Example: with the first row at position 0 and a top of -120, the result is -120. Once
        // the first row has scrolled away, or the list is empty or missing, the result is
        // Integer.MAX_VALUE.
        if (mXListView != null && mXListView.getFirstVisiblePosition() == 0 && mXListView.getChildCount() > 0) {
            scrollY = mXListView.getChildAt(0).getTop();
        } else {
            scrollY = Integer.MAX_VALUE;
        }
        return scrollY;
    }

    @Override
    public void onSwipeStart() {
        // The banner pauses during a pull-down swipe and resumes when the swipe ends, but only
        // while the page is visible.
        if (mFeedHeadAdv != null && getUserVisibleHint()) {
            mFeedHeadAdv.stopLoop();
        }
    }

    @Override
    public void onSwipeEnd() {
        if (mFeedHeadAdv != null && getUserVisibleHint()) {
            mFeedHeadAdv.startLoop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mObserver != null) {
            // Needs setCreateObserver to have run already; the container is then told to update
            // its title for this fragment with 0.
            mObserver.changeContainerTitle(this, 0);
        }
    }

    public void onUserProfileBack(String inside) {

    }

    @Override
    public void setCreateObserver(AbsTabFragmentParent observer) {
        mObserver = observer;
    }

    @Override
    public void onClick(View v) {
        // The back button closes the hosting activity; every click, back or not, is reported to
        // EventTrackAgent.
        if (v.getId() == com.qq.reader.ad.R.id.profile_header_left_back) {
            getActivity().finish();
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChangeExposeHandler != null) {
            mChangeExposeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected String getListViewCrashTag() {
        return "NativePageFeedAudioTab";
    }
}

/*
 * Adds a pull-to-refresh SwipeRefreshLayout and an XListView to the base page flow. Pulling the
 * list up posts the load-more message, and pulling down calls onUpdate unless the service is
 * marked downgraded. A scroll listener switches the title background and auto-plays a fully
 * visible video once scrolling stops. initRefreshBundle creates mHoldPage and the adapter on first
 * use, and the show*View overrides switch the list, failed layout and spinner between states.
 * isDisplay and isPause are static, so all instances of every subclass share them.
 */
package com.qq.reader.module.findpage.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.utils.DowngradeServiceWatcher;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStoreIndexAdapter;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.listener.ScrollListenerWrapper;
import com.qq.reader.module.findpage.view.FindPageXListViewFooter;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.view.videoplayer.NetworkChangeReceiver;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWDeviceUtil;

/**
 * 分区和首页二级页面使用
 *
 */
public abstract class FindNativeCommonSwipeRefreshListFragment extends FindNativeCommonFragment implements IEventListener,
        NetworkChangeReceiver.NetworkChangeListener {

    protected SwipeRefreshLayout mPullDownView;
	
	protected XListView mXListView = null;

    /**
     * Listview上滑可见的第一项
     */
    private int firstVisible;
    /**
     * Listview上的可见的项数
     */
    private int visibleCount;
    /**
     * Static, so the value set by autoPlayVideo in one list is visible to every other instance.
     */
    public static boolean isDisplay = false;
    public static boolean isPause = false;

    protected VideoPlayerView currPlayer;

    protected NativeBookStroeAdapter mAdapter;

    /**
     * Written into the page's "pageIndex" argument on each refresh by initRefreshBundle.
     */
    public int refresh_pageIndex = 1; //刷新时传入的页码

    private PauseOnScrollListener createPauseScrollListener(){
        return new PauseOnScrollListener(Imageloader.getImageLoader(getContext()), true, true);
    }

    protected AbsListView.OnScrollListener createCustomScrollListener(){
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The first visible position and the visible count are stored for autoPlayVideo to
                // scan later.
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                View title = mRootView.findViewById(R.id.common_titler);
                // The title background is gray100 while the first row is at the top and gray0
                // after scrolling past it; the title is looked up on every event and skipped if
                // the layout has none.
                if (firstVisibleItem == 0) {
                    if (title != null) {
                        title.setBackgroundResource(com.xx.pay.R.drawable.skin_gray100);
                    }
                } else {
                    if (title != null) {
                        title.setBackgroundResource(com.xx.pay.R.drawable.skin_gray0);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (scrollState == 0) {// 滑动后停止了，自动播放视频
                    autoPlayVideo(view);
                }
            }
        };
    }

    /**
     * 创建listview 滑动监听，listview刷新等，加载完listview后执行此方法
     * @param rootView
     */
    protected void initListViews(View rootView) {
		// Needs mXListView and mPullDownView already found, which initViews ensures before calling
		// this.
		mXListView.setCrashTag(getListViewCrashTag());
    	mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListFooter(new FindPageXListViewFooter(
                getActivity()));
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // Load-more goes through the handler so the base handleMessageImp calls onLoadMore
                // on the handler's thread.
                mHandler
                        .sendEmptyMessage(500005);
            }
        });
        // The list takes a single scroll listener, so the wrapper combines the image pause
        // listener with the custom one.
        ScrollListenerWrapper mListener = new ScrollListenerWrapper(createPauseScrollListener(), createCustomScrollListener());
        mXListView.setOnScrollListener(mListener);

        // The refresh layout's top margin is the title bar height, plus the status bar height in
        // immersive mode, for example 48 + 24 = 72 px, so the list starts below the title.
        int titleHeight = ReaderApplication.getApplicationImp().getResources()
                .getDimensionPixelOffset(com.xx.pay.R.dimen.bookstore_titlerbar_height);
        if (needSetImmerseMode()) {
            titleHeight = titleHeight + YWDeviceUtil.getStatusBarHeight();
        }
        // The cast requires the refresh layout's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPullDownView.getLayoutParams();
        params.topMargin = titleHeight;
        mPullDownView.setLayoutParams(params);
		mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
			    // When downgraded, the spinner is stopped and no update or stat call is made.
			    if (DowngradeServiceWatcher.isDowngraded(ReaderApplication.getApplicationImp())) {
                    if (mPullDownView != null) {
                        mPullDownView.setRefreshing(false);
                    }
                    return;
                }

				onUpdate();
				doStatRefresh();
			}
		});
    }
	
	@Override
	protected void initViews(View rootView) {
        // The super call runs first so mFailedLayout is set before the list views are wired.
        super.initViews(rootView);
        mPullDownView = (SwipeRefreshLayout) rootView
                .findViewById(com.xx.pay.R.id.pull_down_list);
		mXListView = (XListView) rootView
                .findViewById(R.id.list_layout);
		initListViews(rootView);
    }
	/**
     * 将数据显示到listview上
     */
    @Override
    public void notifyData() {
        // An attached adapter is only notified; it is set again when it is not attached yet or its
        // view types grew.
        if (mAdapter != null) {
            if (!mAdapter.needResetAdapter() && mXListView.getAdapter() != null) {
                mAdapter.notifyDataSetChanged();
            } else {
                mXListView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onUpdate() {
        // Pull-down refresh mode is set only when there is a refresh layout and a page.
        if (mPullDownView != null) {
            if (mHoldPage != null) {
                // 下拉刷新模式
                mHoldPage.setRefreshMode(1001);
            }
        }
        super.onUpdate();

        // The shared video player is released only while the network is connected.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            VideoPlayerManager.getInstance().release();
        }
    }

    /**
     * 结束更新的时候mPullDownView的操作
     */
    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        // 结束刷新
        if (mPullDownView != null && canReleasePullDown()) {
            mPullDownView.setRefreshing(false);
        }
    }

    @Override
    protected void initRefreshBundle() {
        // An existing page only gets its page index updated; otherwise a new page is created with
        // that index and the adapter is bound to it.
        if ((mHoldPage != null)&& (mHoldPage.getArguments() != null)) {
            mHoldPage.getArguments().putInt("pageIndex", refresh_pageIndex);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_JUMP_PAGENAME", "Find_HomePage");
            bundle.putInt("pageIndex", refresh_pageIndex);
            mHoldPage = PageManager.getInstance().createPage(bundle,
                    this);
            // Touches mXListView, so the first initRefreshBundle call must come after initViews.
            setViewsData();

        }
    }

    protected void setViewsData() {
        //处理数据加载、显示
        if (mAdapter == null) {
            FragmentActivity fragmentActivity = this.getActivity();
            if (fragmentActivity != null) {
                mAdapter = new NativeBookStoreIndexAdapter(fragmentActivity);
            } else {
                mAdapter = new NativeBookStoreIndexAdapter(ReaderApplication.getApplicationImp());
            }
        }
        //缓存，配置，listener，是否显示 footer
        mAdapter.setPage(mHoldPage);
        // Footer visibility comes from showFooter, which subclasses can override to hide it.
        mXListView.setShowFooter(showFooter());
        mXListView.setAdapter(mAdapter);
    }

	@Override
	public void IOnPause() {
        super.IOnPause();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
    }

    protected abstract String getListViewCrashTag();

	protected boolean showFooter() {
		return true;
	}
    /**
     * 加载数据失败时显示失败页面
     */
    @Override
    protected void showBasicFailedView() {
        if (mPullDownView != null) {
            mPullDownView.setRefreshing(false);
        }
        // The failed layout replaces the list only when the adapter is empty, so a failed refresh
        // over existing data keeps the list visible; with a null adapter only the spinner changes.
        if (mAdapter != null && mAdapter.getCount() <= 0) {
            if (mFailedLayout != null) {
                mFailedLayout.setVisibility(View.VISIBLE);
            }
            mXListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showBasicLoadingView() {
        if (mPullDownView != null) {
            mPullDownView.setRefreshing(true);
        }
        if (mFailedLayout != null) {
            mFailedLayout.setVisibility(View.GONE);
        }
        // The list is hidden while loading, whatever it already shows.
        mXListView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicSuccessView() {
        // The spinner is stopped only when both loading flags are clear.
        if (mPullDownView != null && canReleasePullDown()) {
            mPullDownView.setRefreshing(false);
        }

        if (mFailedLayout != null) {
            mFailedLayout.setVisibility(View.GONE);
        }
		mXListView.setVisibility(View.VISIBLE);
    }

    @Override
    public abstract void doFunction(Bundle message);

	protected void doStatRefresh(){
	}
	
    @Override
    public abstract void onNetworkChange(VideoPlayerView.NetworkStatus status);


    @Override
    public abstract Activity getFromActivity();

    @Override
    public void showProgress(@StringRes int id) {
        ProgressDialogHelper.show(this, id);
    }

    private void autoPlayVideo(AbsListView view) {
        // Scans the first visibleCount children, and the first player that is fully visible or
        // currently in state 3 decides the outcome. A fully visible player, where the visible rect
        // runs from 0 to its height, sets isDisplay and restarts if it is in one of the listed
        // states. A partly visible player in state 3 is paused. Rows without a player set
        // isDisplay false, while a partly visible player in any other state is passed over. For
        // example, with 3 visible rows, none with a player, the loop ends and the shared player is
        // released.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.play_view) != null) {
                currPlayer = (VideoPlayerView) view.getChildAt(i).findViewById(R.id.play_view);
                Rect rect = new Rect();
                currPlayer.getLocalVisibleRect(rect);
                int height = currPlayer.getHeight();
                if (rect.top == 0 && rect.bottom == height) {
                    isDisplay = true;
                    // 完全可见时，处于这些播放状态的视频重新开始播放
                    switch (currPlayer.playState) {
                        case -1:
                            currPlayer.restart();
                            break;
                        case 0:
                            currPlayer.restart();
                            break;
                        case 8:
                            currPlayer.restart();
                            break;
                        case 14:
                            currPlayer.restart();
                            break;
                        case 15:
                            currPlayer.restart();
                            break;
                    }
                    return;
                } else if (currPlayer.playState == 3) {
                    isDisplay = true;
                    currPlayer.pause();
                    return;
                }
            } else {
                isDisplay = false;
            }
        }
        // Reached only when no visible player returned early.
        VideoPlayerManager.getInstance().release();

    }
}

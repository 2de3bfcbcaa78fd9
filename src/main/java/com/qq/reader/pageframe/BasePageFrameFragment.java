/*
 * Base fragment for a list page: a view delegate supplies the RecyclerView, refresh layout and
 * status views, and a ViewModel class chosen by the subclass loads the data. onCreateView builds
 * the delegate and the adapter. onViewCreated reads the launch parameters and, if they parse,
 * creates the ViewModel and calls onLaunchSuccess. loadData sends a signal bundle to the ViewModel
 * and observes the returned LiveData with this fragment, so results come back through onChanged
 * and are routed by load type. A second LiveData carries item messages that refresh rows or start
 * new loads.
 */
package com.qq.reader.pageframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.pageframe.adapter.base.BaseQuickAdapter;
import com.qq.reader.pageframe.define.LoadSignal;
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.loader.ObserverEntity;
import com.ixlefen.reader.zebra.log.Logger;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BasePageFrameFragment<V extends BasePageFrameViewDelegate, VM extends BasePageFrameViewModel>
        extends BaseFragment
        implements Observer<ObserverEntity>, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    public V mPageFrameView;
    protected Context mContext;
    protected Bundle mPageInfo;
    protected VM mViewModel;
    @NonNull
    protected LaunchParams mLaunchParams;
    public QuickRecyclerViewAdapter mAdapter;

    /**
     * Set once the launch parameters parse in onViewCreated, and onChanged drops every result
     * while it is false; it stays true even if launchSuccess then throws.
     */
    private boolean isFrameworkReady;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPageFrameView = onCreatePageFrameViewDelegate(mContext);
        // initUI runs before the launch parameters are read, so the adapter and its load-more view
        // exist by the time analyzingFragmentArguments configures load-more.
        initUI();
        return mPageFrameView.getRootView();
    }

    protected abstract V onCreatePageFrameViewDelegate(@NonNull Context context);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindStatPageId(view);
        // Launch goes on only when both page info and LaunchParams exist. Any exception thrown
        // while launching, including one from a subclass's onLaunchSuccess, is caught and ends
        // with the empty view.
        if (initEnterData(savedInstanceState)) {
            isFrameworkReady = true;
            try {
                launchSuccess(view, savedInstanceState);
            } catch (Exception exception) {
                launchFailed(exception.getMessage());
                exception.printStackTrace();
            }
        } else {
            launchFailed("initEnterData 失败");
        }
    }

    /**
     * Binds the page statistics to the page's root view; pages that report a page id override it.
     */
    protected void bindStatPageId(View view) {
    }

    protected void initUI() {
        // The adapter outlives the view, so a recreated view gets the same adapter and data on its
        // new RecyclerView.
        if (mAdapter == null) {
            mAdapter = new QuickRecyclerViewAdapter(mContext, this);
        }
        mAdapter.setLoadMoreView(mPageFrameView.loadMoreView);
        mPageFrameView.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mPageFrameView.recyclerView.setAdapter(mAdapter);
        if (mPageFrameView.swipeRefreshLayout != null) {
            mPageFrameView.swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * 初始化入参
     * <p>
     * 先从 arguments 里面取，如果为空，再使用重建时的 Bundle；
     *
     * @param bundle 重建时候的 Bundle
     */
    protected boolean initEnterData(@Nullable Bundle bundle) {
        // Arguments win over saved state. With arguments, LaunchParams is always parsed again from
        // them; without them, the saved Bundle is used and parsed only if no LaunchParams exist
        // yet. With neither, the result is false.
        mPageInfo = getArguments();
        if (mPageInfo == null) {
            if (bundle != null) {
                mPageInfo = bundle;
                if (mLaunchParams == null) {
                    mLaunchParams = LaunchParams.parse(mPageInfo);
                }
            }
        } else {
            mLaunchParams = LaunchParams.parse(mPageInfo);
        }
        return mPageInfo != null && mLaunchParams != null;
    }


    /**
     * 启动失败 VM 不会绑定观察者
     */
    protected void launchFailed(String message) {
        // Only the empty view is shown; no ViewModel is created, so any later loadData returns at
        // once.
        mPageFrameView.showView(mPageFrameView.emptyView);
    }

    /**
     * 启动成功
     *
     * @param view            view
     * @param savedInstanceState savedInstanceState
     */
    protected void launchSuccess(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 解析 fragment 参数
        analyzingFragmentArguments();

        // MVVM ViewModel 初始化
        mViewModel = new ViewModelProvider(getViewModelStoreOwner()).get(onCreatePageFrameViewModel(mPageInfo));
        // ViewModelProvider keys instances by class under the owner's store, which is the activity
        // by default, so fragments of one activity using the same class share one ViewModel.
        // Messages are observed with the view lifecycle and stop once the view is destroyed.
        mViewModel.getMessageData().observe(getViewLifecycleOwner(), this::innerReceiveViewBindItemMessage);
        onLaunchSuccess(view, mPageInfo, savedInstanceState);
    }

    protected ViewModelStoreOwner getViewModelStoreOwner() {
        // Activity scope by default; a subclass can return the fragment itself to get a ViewModel
        // of its own.
        return getActivity();
    }

    /**
     * 根据启动参数配置下拉刷新、加载更多和 Action Bar
     */
    protected void analyzingFragmentArguments() {
        if (mPageFrameView.swipeRefreshLayout != null) {
            mPageFrameView.swipeRefreshLayout.setEnabled(mLaunchParams.isPullRefreshEnable());
        }

        mAdapter.setEnableLoadMore(mLaunchParams.isLoadMoreEnable());
        // This fragment is registered as the load-more listener only when LaunchParams enable
        // load-more.
        if (mLaunchParams.isLoadMoreEnable()) {
            mAdapter.setOnLoadMoreListener(BasePageFrameFragment.this, mPageFrameView.recyclerView);
        }
        configActionBar();
    }

    /**
     * 配置通用的 Action Bar
     */
    protected void configActionBar() {
        // The back button and title are set up only when the delegate has all three views. A
        // non-empty launch title replaces the text, and the title bar is then made visible.
        if (mPageFrameView.backButton != null
                && mPageFrameView.titlerView != null
                && mPageFrameView.titleView != null) {

            mPageFrameView.backButton.setOnClickListener(v -> {
                Activity activity = getActivity();
                if (activity != null) activity.finish();
                EventTrackAgent.onClick(v);
            });

            String title = mLaunchParams.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mPageFrameView.titleView.setText(title);
            }
            mPageFrameView.titlerView.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void onLaunchSuccess(@NonNull View view, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState);

    protected abstract Class<VM> onCreatePageFrameViewModel(@NonNull Bundle bundle);

    protected boolean checkDataStatus(ObserverEntity observerEntity) {
        // Data counts as usable only for a successful result whose list of view bind items is
        // non-null and non-empty.
        if (!observerEntity.isSuccess()) return false;
        List<?> list = observerEntity.zebra.getViewBindItems();
        if (list == null) return false;
        return !list.isEmpty();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void innerReceiveViewBindItemMessage(Pair<Integer, Object> message) {
        // Code 65536, which postItemMessage sends, refreshes the row at the given position. Code
        // 65537 updates one row for a non-negative Integer, and otherwise, for example for -1 or a
        // non-Integer payload, the whole list. Code 65538 calls loadData with the payload as the
        // load type. For 65536 and 65538, a payload that is not an Integer does nothing.
        switch (message.first) {
            case 65536:
                if (message.second instanceof Integer) {
                    mAdapter.refreshItem((Integer) message.second);
                }
                break;
            case 65537:
                if (message.second instanceof Integer && (Integer) message.second >= 0) {
                    mAdapter.notifyItemChanged((Integer) message.second);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 65538:
                if (message.second instanceof Integer) {
                    loadData((Integer) message.second);
                }
                break;
        }
        // The subclass hook gets every message, including the codes handled above and any unknown
        // ones.
        onReceiveViewBindItemMessage(message);
    }

    protected void onReceiveViewBindItemMessage(Pair<Integer, Object> message) {
    }

    public void onLoading() {
    }

    public void onLoadFinished() {
    }

    /** Drops a load that was asked for and has not started; loadData starts at once, so none waits here. */
    public void cancelLoadData() {
    }

    public void loadData(int type) {
        loadData(type, null);
    }

    public void loadData(int type, Bundle extra) {
        // Before a successful launch there is no ViewModel, so the request is dropped without
        // notice.
        if (mViewModel == null) return;

        // The signal bundle carries the load type. Caller extras go under LOAD_INFO and the launch
        // bundle under PAGE_INFO, for the ViewModel to read.
        Bundle bundle = LoadSignal.createSignal(type);
        if (extra != null) {
            bundle.putBundle("LOAD_INFO", extra);
        }
        if (mPageInfo != null) {
            bundle.putBundle("PAGE_INFO", mPageInfo);
        }
        // Observed with the fragment's own lifecycle rather than the view's, with this fragment as
        // the observer, so results reach onChanged.
        mViewModel.loadLiveData(bundle).observe(this, this);
    }

    @Override
    public void onChanged(ObserverEntity observerEntity) {
        // Results that arrive before a successful launch, or while there is no context, are logged
        // and dropped.
        if (mContext == null || !isFrameworkReady()) {
            Logger.error("onChanged", "failed: mContext == null || !isFrameworkReady()");
            return;
        }
        if (mPageFrameView.swipeRefreshLayout != null) {
            mPageFrameView.swipeRefreshLayout.setRefreshing(false);
        }


        int type = observerEntity.zebra.getLoadType();

        Logger.info("onChanged", "是否为缓存: " + observerEntity.zebra.isCache());

        // Type 0 (the first load) goes to onDataInit, 1 (sent by onRefresh) to onDataRefresh and 2
        // (sent by onLoadMoreRequested) to onDataAddMore. Other types only stop the refresh
        // spinner.
        switch (type) {
            case 0:
                onDataInit(observerEntity);
                break;
            case 1:
                onDataRefresh(observerEntity);
                break;
            case 2:
                onDataAddMore(observerEntity);
                break;
        }
    }

    public void onDataInit(@NonNull ObserverEntity observerEntity) {
        if (checkDataStatus(observerEntity)) {
            // Replaces the whole list and resets the load-more state. A failed or empty result
            // shows the empty view instead and leaves the old rows in the adapter.
            mAdapter.setNewData(observerEntity.zebra.getViewBindItems());
            mAdapter.loadMoreComplete();
            mPageFrameView.showView(mPageFrameView.recyclerView);
        } else {
            mPageFrameView.showView(mPageFrameView.emptyView);
        }
    }

    public void onDataRefresh(@NonNull ObserverEntity observerEntity) {
        onDataInit(observerEntity);
    }

    public void onDataAddMore(@NonNull ObserverEntity observerEntity) {
        // A successful non-empty page is appended, a successful empty page ends load-more, and a
        // failure marks load-more as failed.
        if (observerEntity.isSuccess()) {
            if (observerEntity.zebra.getViewBindItems() != null && !observerEntity.zebra.getViewBindItems().isEmpty()) {
                mAdapter.addData(observerEntity.zebra.getViewBindItems());
                mAdapter.loadMoreComplete();
            } else {
                // 服务端说没有更多了
                mAdapter.loadMoreEnd();
            }
        } else {
            // 服务端请求错误
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onLoadMoreRequested() {
        loadData(2);
    }

    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {
            @Override
            public void onPreThemeChanged() {

            }

            @Override
            public void onPostThemeChanged() {
                postThemeChanged();
            }
        };
    }

    /**
     * Setting the same adapter again makes the RecyclerView drop its views and bind them anew, so
     * they pick up the new theme. Then each BaseCommonViewBindItem gets onThemeChanged, and last
     * the subclass hook runs.
     */
    private void postThemeChanged() {
        // 刷新 RecyclerView
        mPageFrameView.recyclerView.setAdapter(mAdapter);
        // 刷新 ViewBindItem
        List<? extends BaseViewBindItem<?, ?>> items = mAdapter.getData();
        for (BaseViewBindItem<?, ?> item : items) {
            if (item instanceof BaseCommonViewBindItem) {
                ((BaseCommonViewBindItem<?>) item).onThemeChanged();
            }
        }

        // 回调通知子类
        onPostThemeChanged();
    }

    protected void onPostThemeChanged() {

    }

    public boolean isFrameworkReady() {
        return isFrameworkReady;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // This Activity overload also stores the context, so mContext is set whichever onAttach
        // overload runs.
        this.mContext = activity;
    }

    @Override
    public void showProgress(@StringRes int progressResId) {
        ProgressDialogHelper.show(this, progressResId);
    }
}

/*
 * Base for native pages that keep one page object, mHoldPage, and load its data through
 * PageDataLoader. Results come back to mHandler as message codes and are handled in
 * handleMessageImp. mHoldPage is built from the fragment's arguments on first launch, or from the
 * saved "key_data" bundle on restore. Load results are merged into mHoldPage, replacing it or
 * appending to it, and the fragment then switches between the loading, failed and success views.
 * Subclasses supply the layout and choose whether to replace the default merge through
 * interceptHandleNewData and onHandleNewData.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.common.utils.DowngradeServiceWatcher;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.HashMap;

public abstract class NativeCommonFragment extends NativePageAutoSaveStateFragment {
    protected final String TAG = getClass().getSimpleName();
    LottieAnimationView progressBar;
    protected View mFailedLayout = null;
    public NativeBasePage mNextPage = null;
    protected View mLoadingProgress = null;
    /**
     * Becomes true only after initEnterData produces a page with arguments, on first launch or on
     * restore.
     */
    protected boolean mIsFrameworkReady = false;
    /**
     * Loading is posted to the main looper instead of being run inline, so cancelLoadData can
     * remove it before it runs.
     */
    private Runnable loadingRun = new Runnable() {
        @Override
        public void run() {
            NativeCommonFragment.this.loadPage();
        }
    };
    private final Handler loadingHandler = new Handler(Looper.getMainLooper());

    /**
     * When interceptHandleNewData returns false, the default merge into mHoldPage runs. When it
     * returns true, onHandleNewData runs instead, and its base version returns true without
     * touching mHoldPage.
     */
    private boolean handleNewData(NativeCommonServerPage nativeCommonServerPage, boolean z) {
        boolean interceptHandleNewData = interceptHandleNewData();
        return !interceptHandleNewData ? defaultHandleNewData(nativeCommonServerPage, z) : onHandleNewData(nativeCommonServerPage, z);
    }

    /**
     * Builds the next page from a copy of mHoldPage's arguments, so the held page's own bundle is
     * not changed. It adds the current version as the page index and the next-page signal. The
     * reply comes back to mHandler like any other load, and mNextPage is replaced on each call.
     */
    private void loadNextPage() {
        Bundle bundle = new Bundle(this.mHoldPage.getArguments());
        initNextPageBundle(bundle);
        this.mNextPage = PageManager.getInstance().createPage(bundle, this);
        PageDataLoader.getInstance().loadPage(getApplicationContext(), this.mNextPage, this.mHandler, false);
    }

    /**
     * z is true for code 500000 and false for 500001. A false merge result or any exception shows
     * the failed page. onUpdateEnd runs in every case, so subclasses can end refresh indicators.
     */
    private void onLoadSuccess(boolean z, NativeCommonServerPage nativeCommonServerPage) {
        try {
            if (handleNewData(nativeCommonServerPage, z)) {
                notifyData();
                showSuccessPage();
            } else {
                showFailedPage(nativeCommonServerPage);
            }
        } catch (Exception e) {
            Logger.e(this.TAG, e.getMessage());
            showFailedPage(nativeCommonServerPage);
        }
        onUpdateEnd();
    }

    /**
     * Also removes a loadPage queued by onLoading that has not run yet.
     */
    @Override
    public void cancelLoadData() {
        super.cancelLoadData();
        Handler handler = this.loadingHandler;
        if (handler != null) {
            handler.removeCallbacks(this.loadingRun);
        }
    }

    /**
     * A load-more page is appended to mHoldPage; any other page replaces its contents.
     */
    protected boolean defaultHandleNewData(NativeCommonServerPage nativeCommonServerPage, boolean z) {
        if (nativeCommonServerPage.isLoadMorePage()) {
            this.mHoldPage.addMore(nativeCommonServerPage);
        } else {
            this.mHoldPage.copyFrom(nativeCommonServerPage);
            // As NativePageFragment binds a loaded page: the page's own data (floors, counts, ban) comes over too.
            if (this.mHoldPage instanceof NativeServerPage) {
                ((NativeServerPage) this.mHoldPage).onPageBound(nativeCommonServerPage);
            }
        }
        return true;
    }

    public abstract int getLayoutResId();

    protected abstract boolean interceptHandleNewData();

    /**
     * 500000 and 500004 cast message.obj straight to a page. 500001 is handled only when obj is
     * such a page, and 500005 starts a next-page load. Every code except unknown ones returns
     * true; unknown codes fall through to the parent.
     */
    @Override
    protected boolean handleMessageImp(Message message) {
        int i = message.what;
        if (i == 500000) {
            onLoadSuccess(true, (NativeCommonServerPage) message.obj);
        } else if (i == 500001) {
            Object obj = message.obj;
            if (obj instanceof NativeCommonServerPage) {
                onLoadSuccess(false, (NativeCommonServerPage) obj);
            }
        } else if (i != 500004) {
            if (i != 500005) {
                return super.handleMessageImp(message);
            }
            onLoadMore();
        } else {
            onLoadFailed((NativeCommonServerPage) message.obj);
        }
        return true;
    }

    /**
     * Sources are tried in order: a page object stored under "LOCAL_STORE_HOLD_PAGE", then the
     * "key_data" bundle in the hash arguments. The passed bundle is used only when there are no
     * hash arguments at all. Exceptions are logged, and the result then depends on whatever
     * mHoldPage holds. The method returns false when there is no page or the page has no
     * arguments.
     */
    protected boolean initEnterData(@Nullable Bundle bundle) {
        try {
            HashMap hashArguments = getHashArguments();
            if (hashArguments != null) {
                Object obj = hashArguments.get("LOCAL_STORE_HOLD_PAGE");
                if (obj != null) {
                    this.mHoldPage = (NativeBasePage) obj;
                    // A page handed over as an object was built for another listener, so its
                    // events are redirected to this fragment.
                    this.mHoldPage.setEventListener(this);
                } else {
                    Bundle bundle2 = (Bundle) hashArguments.get("key_data");
                    if (bundle2 != null) {
                        this.mHoldPage = PageManager.getInstance().createPage(bundle2, this);
                    }
                }
            } else if (bundle != null) {
                this.mHoldPage = PageManager.getInstance().createPage(bundle, this);
            }
        } catch (Exception e) {
            Logger.e(this.TAG, e.getMessage());
        }
        if (this.mHoldPage == null || this.mHoldPage.getArguments() == null) {
            return false;
        }
        return true;
    }

    /**
     * Next and previous requests differ only in the signal string; both send the held page's
     * version as the index.
     */
    protected void initNextPageBundle(Bundle bundle) {
        bundle.putLong("KEY_PAGEINDEX", this.mHoldPage.getVersion());
        bundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }

    protected void initPrePageBundle(Bundle bundle) {
        bundle.putLong("KEY_PAGEINDEX", this.mHoldPage.getVersion());
        bundle.putString("URL_BUILD_PERE_SIGNAL", "prepage");
    }

    /**
     * A tap on the failed layout starts a full reload.
     */
    protected void initViews(View view) {
        this.mLoadingProgress = view.findViewById(R.id.loading_layout);
        this.progressBar = (LottieAnimationView) view.findViewById(R.id.default_progress);
        this.mFailedLayout = view.findViewById(R.id.loading_failed_layout);
        View view2 = this.mFailedLayout;
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NativeCommonFragment.this.reLoadData();
                    EventTrackAgent.onClick(view);
                }
            });
        }
    }

    protected void initViewsDataEvent() {
    }

    public boolean isFrameworkReady() {
        return this.mIsFrameworkReady;
    }

    protected void loadPage() {
        tryObtainDataWithNet(true, false);
    }

    /**
     * The extra bundle is merged before initPrePageBundle writes the index and the signal, so a
     * caller value under either key is overwritten.
     */
    protected void loadPrePage(@Nullable Bundle bundle) {
        Bundle bundle2 = new Bundle(this.mHoldPage.getArguments());
        if (bundle != null) {
            bundle2.putAll(bundle);
        }
        initPrePageBundle(bundle2);
        this.mNextPage = PageManager.getInstance().createPage(bundle2, this);
        PageDataLoader.getInstance().loadPage(getApplicationContext(), this.mNextPage, this.mHandler, false);
    }

    @Override
    public void notifyData() {
        super.notifyData();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * The root view is inflated once and reused when the view is recreated, so initViews binds
     * each layout only once.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.mRootView == null) {
            this.mRootView = layoutInflater.inflate(getLayoutResId(), viewGroup, false);
            initViews(this.mRootView);
        }
        return this.mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued load results, so no handler runs against a destroyed fragment.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    protected void onFirstLaunchFaild() {
        Logger.e(this.TAG, "onFirstTimeLaunched initEnterDataFaild");
        showBasicFailedView();
    }

    /**
     * A failed first launch shows the failed view and leaves the screen open for a retry.
     */
    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
        if (initEnterData(null)) {
            this.mIsFrameworkReady = true;
            onLaunchSuccess();
            return;
        }
        onFirstLaunchFaild();
    }

    protected void onLaunchSuccess() {
        initViewsDataEvent();
    }

    protected void onLoadFailed(NativeCommonServerPage nativeCommonServerPage) {
        showFailedPage(nativeCommonServerPage);
        onUpdateEnd();
    }

    protected void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onLoading() {
        super.onLoading();
        Handler handler = this.loadingHandler;
        if (handler != null) {
            handler.post(this.loadingRun);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void onRestoreLaunchFaild() {
        Activity activity = getActivity();
        if (activity != null) {
            Logger.e(this.TAG, "onFirstTimeLaunched initEnterDataFaild");
            activity.finish();
        }
    }

    /**
     * Restore reads the bundle written by onSaveState. initEnterData uses it only when the
     * fragment has no hash arguments. A failure here finishes the activity instead of showing the
     * failed view.
     */
    @Override
    protected void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        if (initEnterData(bundle.getBundle("key_data"))) {
            this.mIsFrameworkReady = true;
            onLaunchSuccess();
            return;
        }
        onRestoreLaunchFaild();
    }

    @Override
    public void onResume() {
        super.onResume();
        LottieUtil.applyLoadingAnimation(getFromActivity(), this.progressBar);
    }

    /**
     * Only the page's arguments are saved; its loaded data is fetched again after restore.
     */
    @Override
    protected void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        if (this.mHoldPage != null && this.mHoldPage.getArguments() != null) {
            bundle.putBundle("key_data", this.mHoldPage.getArguments());
        }
    }

    /**
     * A background update. The last loadPage flag is true only when a held page reports
     * needsLoadMore and the downgrade watcher says the service is normal. z2 is true, so the
     * visible view state is left alone.
     */
    public void onUpdate() {
        boolean z;
        NativeBasePage nativeBasePage = this.mHoldPage;
        if (nativeBasePage == null || !nativeBasePage.needsLoadMore() || !DowngradeServiceWatcher.isServiceNormal(getApplicationContext())) {
            z = false;
        } else {
            z = true;
        }
        tryObtainDataWithNet(z, true);
    }

    public void onUpdateEnd() {
    }

    /**
     * A full reload with the page limit reset to 1000. The loading or success view is shown again,
     * depending on the loader's result.
     */
    public void reLoadData() {
        if (this.mHoldPage == null) {
            return;
        }
        this.mHoldPage.setPageLimit(1000);
        tryObtainDataWithNet(false, false);
    }

    @Override
    public void refresh() {
        notifyData();
    }

    protected void showBasicFailedView() {
        View view = this.mLoadingProgress;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        View view2 = this.mFailedLayout;
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
    }

    protected void showBasicLoadingView() {
        View view = this.mLoadingProgress;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        View view2 = this.mFailedLayout;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
    }

    protected void showBasicSuccessView() {
        View view = this.mLoadingProgress;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        View view2 = this.mFailedLayout;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
    }

    /**
     * A failed load-more keeps the content already shown. A null page counts as a full failure.
     */
    public void showFailedPage(NativeCommonServerPage nativeCommonServerPage) {
        if (nativeCommonServerPage == null || !nativeCommonServerPage.isLoadMorePage()) {
            showBasicFailedView();
        }
    }

    public void showLoadingPage() {
        showBasicLoadingView();
    }

    public void showSuccessPage() {
        showBasicSuccessView();
    }

    /**
     * z is passed through as the last argument of loadPage. z2 true suppresses any view switch,
     * which background updates rely on.
     */
    protected void tryObtainDataWithNet(boolean z, boolean z2) {
        // Returns true when data is already available, so the loading view can be skipped.
        boolean h = PageDataLoader.getInstance().loadPage(getApplicationContext(), this.mHoldPage, this.mHandler, z);
        if (!z2) {
            if (h) {
                showSuccessPage();
            } else {
                showLoadingPage();
            }
        }
    }

    protected boolean onHandleNewData(NativeCommonServerPage nativeCommonServerPage, boolean z) {
        return true;
    }
}

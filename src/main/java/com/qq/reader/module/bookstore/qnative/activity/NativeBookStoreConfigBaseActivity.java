/*
 * Runs a native bookstore screen that loads a NativeBasePage through PageDataLoader and shows its
 * cards in a ListView, switching between the list, a loading view and a failed view. Subclasses
 * assign the views, page, adapter and refreshLayout and then call init(); the page must be set
 * before any load, since every load method dereferences it. loadData asks the loader for the page,
 * which may report cached content at once, and the loader's results come back as messages to
 * mHandler. handleMessageImp sends those to onPageLoaded, which copies the result into the shared
 * page and rebinds the adapter, or to onLoadError, which chooses between the list and the failed
 * view.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.ResourceFrom7ZUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.NotifyErrorLoggedAdapter;
import com.xx.reader.R;
import com.xx.reader.common.stat.ServerLog;

import java.util.Iterator;

public abstract class NativeBookStoreConfigBaseActivity extends ReaderBaseActivity implements IEventListener {
    protected View loadingLayout = null;
    protected View loadingFailedLayout = null;
    protected NativeBasePage page = null;
    protected SwipeRefreshLayout refreshLayout;
    protected NativeBookStroeAdapter adapter;
    protected LottieAnimationView progressView;
    /**
     * Stays -1 until the first non-silent load that finds no cache, which stores the current epoch
     * time in milliseconds.
     */
    protected long lastLoadTime = -1;
    protected boolean loading = false;
    protected ListView listView;
    /**
     * Set by onUpdate and cleared by onUpdateEnd; while it is true, loadData skips its immediate
     * notifyData on a cache hit.
     */
    protected boolean isUpdating = false;

    /**
     * Empties the adapter so old rows do not remain behind the loading view; nothing happens while
     * no adapter is set.
     */
    protected void refreshAdapter() {
        if (this.adapter == null) {
            return;
        }
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * A null msg.obj keeps the current page contents. Any exception in these steps is logged with
     * its message and not rethrown, so the screen stays as the steps before it left it.
     */
    protected void onPageLoaded(Message msg, boolean isFromCache) {
        try {
            if (msg.obj != null) {
                NativeBasePage bpage = (NativeBasePage) msg.obj;
                // The result is copied into the existing page object, which updateAdapter then
                // passes to the adapter.
                this.page.copyFrom(bpage);
            }
            showContent();
            SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
            if (swipeRefreshLayout != null) {
                this.loading = true;
                swipeRefreshLayout.setRefreshing(false);
            }
            // Ends the update before the subclass hook and the rebind, so both run with isUpdating
            // already false.
            onUpdateEnd();
            onDataLoaded(isFromCache);
            notifyData();
        } catch (Exception e) {
            Log.e("NativeBookStoreConfigBaseActivity", e.getMessage());
        }
    }

    protected void onLoadError(Message msg) {
        // The message contents are not read; the view is chosen by updateLoadingState alone.
        this.loading = false;
        onUpdateEnd();
        updateLoadingState();
    }

    protected void onDataLoaded(boolean isFromCache) {
    }

    @Override
    public void showProgress(@StringRes int id) {
        ProgressDialogHelper.show(this, id);
    }

    /**
     * refreshLayout is read here, so a subclass must assign it before calling init(); one assigned
     * later gets no refresh listener.
     */
    protected void init() {
        this.loadingLayout = findViewById(R.id.loading_layout);
        this.loadingFailedLayout = findViewById(R.id.loading_failed_layout);
        this.progressView = (LottieAnimationView) findViewById(R.id.default_progress);
        LottieAnimationView lottieAnimationView = this.progressView;
        if (lottieAnimationView != null) {
            ResourceFrom7ZUtil.Companion.loadAnimation(lottieAnimationView, "lottie/progressbar/loading/loading.json");
            this.progressView.loop(true);
        }
        View view = this.loadingFailedLayout;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeBookStoreConfigBaseActivity.this.reLoadData();
                    EventTrackAgent.onClick(v);
                }
            });
        }
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    NativeBookStoreConfigBaseActivity.this.onUpdate();
                }
            });
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Returning true marks a message as handled. 10000508 only redraws the adapter, 500000 and
        // 500001 deliver a page with isFromCache true and false, 500003 ends an update and
        // rebinds, and 500004 is a load error; any other code goes to the superclass.
        switch (msg.what) {
            case 10000508:
                NotifyErrorLoggedAdapter notifyErrorLoggedAdapter = this.adapter;
                if (notifyErrorLoggedAdapter != null) {
                    notifyErrorLoggedAdapter.notifyDataSetChanged();
                }
                return true;
            default:
                switch (msg.what) {
                    case 500000:
                        onPageLoaded(msg, true);
                        return true;
                    case 500001:
                        onPageLoaded(msg, false);
                        return true;
                    case 500003:
                        onUpdateEnd();
                        notifyData();
                        return true;
                    case 500004:
                        onLoadError(msg);
                        return true;
                    default:
                        return super.handleMessageImp(msg);
                }
        }
    }

    protected void loadData(boolean clearTimeStamp, boolean isSilent) {
        // true when cached data could be shown right away
        boolean containCache = PageDataLoader.getInstance().loadPage(getContext(), this.page, this.mHandler, clearTimeStamp);
        // A silent load changes no views here; the screen updates only when the result message
        // arrives.
        if (!isSilent) {
            if (containCache) {
                if (!this.isUpdating) {
                    notifyData();
                    this.isUpdating = false;
                }
                showContent();
                return;
            }
            // Without cache the list is cleared and the loading view is shown until a result or
            // error message arrives.
            this.lastLoadTime = System.currentTimeMillis();
            refreshAdapter();
            showLoadingPage();
        }
    }

    protected void hideFailedLayout() {
        // This needs loadingFailedLayout to be non-null, although init() tolerates a missing one.
        this.loadingFailedLayout.setVisibility(View.GONE);
    }

    /** Shows the failed layout (tapping it reloads) in place of the list and the loading view. */
    protected void showFailedPage() {
        if (this.listView != null) {
            this.listView.setVisibility(View.GONE);
        }
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.GONE);
        }
        if (this.loadingFailedLayout != null) {
            this.loadingFailedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinding needs listView to be non-null whenever an adapter exists. setAdapter runs when the
     * adapter asks for a reset or the list has no adapter yet; otherwise the existing binding is
     * only notified.
     */
    protected void updateAdapter() {
        if (this.adapter == null) {
            return;
        }
        this.adapter.setPage(this.page);
        if (!this.adapter.needResetAdapter() && this.listView.getAdapter() != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.listView.setAdapter(this.adapter);
        }
    }

    public void notifyData() {
        updateAdapter();
        notifyView();
    }

    public void notifyView() {
    }

    /**
     * A swipe-to-refresh load: refresh mode 1001, the timestamp is kept, and the load is silent,
     * so the current list stays on screen.
     */
    public void onUpdate() {
        this.isUpdating = true;
        this.page.setRefreshMode(1001);
        loadData(false, true);
    }

    public void onUpdateEnd() {
        this.isUpdating = false;
        SwipeRefreshLayout lay = this.refreshLayout;
        if (lay != null) {
            lay.setRefreshing(false);
        }
        ServerLog.report(53, 2);
    }

    /**
     * Refresh mode 1000 with the timestamp cleared and a visible load, so without cache the
     * loading view replaces the list.
     */
    public void reLoadData() {
        this.page.setRefreshMode(1000);
        loadData(true, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is released only if one was ever assigned.
        NativeBasePage nativeBasePage = this.page;
        if (nativeBasePage != null) {
            nativeBasePage.onRelease();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Invalidates every card of the current page and then loads silently in refresh mode 1001, so
     * the old list stays visible until new data arrives.
     */
    public void refreshPage() {
        this.page.setRefreshMode(1001);
        Iterator<BaseCard> it = this.page.getCards().iterator();
        while (it.hasNext()) {
            it.next().setInvalidData();
        }
        loadData(false, true);
    }

    @Override
    public void doFunction(Bundle bundle) {
    }

    @Override
    public abstract Activity getFromActivity();

    protected void showLoadingPage() {
        hideFailedLayout();
        // The list keeps its layout while hidden, and the loading layout is made visible.
        this.listView.setVisibility(View.INVISIBLE);
        this.loadingLayout.setVisibility(View.VISIBLE);
        LottieUtil.applyLoadingAnimation(this, this.progressView);
        LottieAnimationView lottieAnimationView = this.progressView;
        if (lottieAnimationView != null) {
            lottieAnimationView.playAnimation();
        }
    }

    /**
     * Gives each card an expiry time ten seconds before now, then loads like reLoadData with
     * refresh mode 1000 and a cleared timestamp.
     */
    public void forceReLoadData() {
        for (BaseCard it : this.page.getCards()) {
            it.setExpiredTime(System.currentTimeMillis() - 10000);
        }
        this.page.setRefreshMode(1000);
        loadData(true, false);
    }

    /**
     * Needs listView, loadingLayout and loadingFailedLayout to be non-null; it hides the failed
     * view, shows the list and stops the progress animation.
     */
    protected void showContent() {
        hideFailedLayout();
        this.listView.setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.GONE);
        LottieAnimationView lottieAnimationView = this.progressView;
        if (lottieAnimationView != null) {
            lottieAnimationView.clearAnimation();
        }
    }

    /**
     * Runs after a load error to pick the view to show: a visible or non-empty list is kept and
     * any refresh spinner is stopped.
     */
    protected void updateLoadingState() {
        // The list is kept if it is visible or has rows beyond its footers. For example, count 3
        // with 1 footer leaves 2 rows. A list with no adapter set has no rows.
        if (this.listView.getVisibility() == 0 || (this.listView.getAdapter() != null && this.listView.getAdapter().getCount() - this.listView.getFooterViewsCount() > 0)) {
            if (this.refreshLayout != null) {
                this.refreshLayout.setRefreshing(false);
            }
            this.listView.setVisibility(View.VISIBLE);
            this.loadingLayout.setVisibility(View.GONE);
            LottieAnimationView lottieAnimationView = this.progressView;
            if (lottieAnimationView != null) {
                lottieAnimationView.clearAnimation();
                return;
            }
            return;
        }
        // With an empty, hidden list, the failed view is shown in place of the loading view;
        // tapping it calls reLoadData.
        this.loadingLayout.setVisibility(View.GONE);
        LottieAnimationView lottieAnimationView2 = this.progressView;
        if (lottieAnimationView2 != null) {
            lottieAnimationView2.clearAnimation();
        }
        this.loadingFailedLayout.setVisibility(View.VISIBLE);
    }
}

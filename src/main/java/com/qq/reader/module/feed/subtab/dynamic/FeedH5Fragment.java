/*
 * Hosts a feed tab as a web page inside a pull-to-refresh layout and keeps the parent tab
 * container told of its scroll position so the container can restyle its title bar. Scroll
 * changes, load completion, resume and load failure each report a value to the
 * AbsTabFragmentParent given through setCreateObserver; before a successful load that value is
 * Integer.MAX_VALUE or twice the top offset. A pull-to-refresh either runs a JavaScript function
 * the page registered through the JSRefresh bridge or reloads the current URL without cache, and
 * doSubPageFinish then returns the cache mode to default. The first URL loaded is remembered so
 * that back navigation stops there.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.common.web.js.JSRefresh;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.offlinewebview.web.YFixedWebView;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.bookstore.qweb.fragment.WebBrowserFragment;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabFragmentParent;
import com.qq.reader.module.feed.activity.tabfragment.IFeedTabContainerMemberFrag;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.utils.X5Util;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWNetUtil;

public class FeedH5Fragment extends WebBrowserFragment implements IFeedTabContainerMemberFrag, BaseFragment.FragmentLoadListener, JSRefresh.RefreshCallback {
    protected View mRootView;
    /**
     * Top offset of the container's title bar, set by configTopBarOffset; it places the refresh
     * spinner or pads the web view, and twice its value is reported as the scroll when the page
     * failed or has not loaded.
     */
    protected int mOffsetTop;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Parent container that receives scroll and title updates; every use checks it for null, so
     * updates made before setCreateObserver are dropped.
     */
    private AbsTabFragmentParent mObserver;
    LottieAnimationView progressBar;
    /**
     * URL passed to the first loadUrl call; canGoback refuses to go back once the history's
     * current entry equals it.
     */
    private String firstUrl;

    /**
     * Name of the JavaScript function a page registered through onRefresh; refreshCallbackUrl
     * holds the page URL at the time of registration, and both are written in a Runnable posted to
     * the web view.
     */
    private String refreshCallback;
    private String refreshCallbackUrl;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFragmentLoadListener(this);
        // mRootView must already hold the layout inflated by createRootView, because these lookups
        // go through it rather than through the view argument.
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipe_refreshlayout);
        progressBar = mRootView.findViewById(R.id.default_progress);
        LottieUtil.applyLoadingAnimation(FeedH5Fragment.this.getActivity(), progressBar);
        // Color 0 is fully transparent, so whatever lies behind the web page shows through.
        mWebPage.setBackgroundColor(0);
        mWebPage.setOnScrollChangedListener(new YFixedWebView.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(WebView webView, int l, int t, int oldL, int oldT) {
                try {
                    // When t is 0 the computed vertical scroll offset is used instead, so a page
                    // whose scroll is reported as 0 still yields its real offset.
                    if (t == 0 && mWebPage != null) {
                        t = mWebPage.computeVerticalScrollOffset();
                    }
                    if (mObserver != null) {
                        ListViewScrollListener listener = mObserver.getScrollListener(FeedH5Fragment.this);
                        if (listener != null) {
                            listener.onListScroll(null, t, -1, -1, FeedH5Fragment.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // needImmersive returns true in this class, so the spinner is pushed below the title bar,
        // e.g. an mOffsetTop of 120 gives a start of 120 and an end of 120 plus 64 dp in pixels; a
        // subclass returning false gets top padding on the web_browser view instead.
        if (needImmersive()) {
            mSwipeRefreshLayout.setProgressViewOffset(false, mOffsetTop, mOffsetTop + YWCommonUtil.dpToPx(64.0F));
        } else {
            View refreshView = ViewHolder.findCachedView(getView(), R.id.web_browser);
            if (refreshView != null) {
                refreshView.setPadding(0, mOffsetTop, 0, 0);
            }
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A page-registered callback name is trimmed and called with no arguments, e.g. "
                // onRefresh " becomes "javascript:onRefresh()".
                // It is used only while the page that registered it is still shown.
                String callback = refreshCallback == null ? null : refreshCallback.trim();
                // A name that fails the dotted-identifier pattern, such as "a()" or "1x", or one
                // registered on a different URL, falls back to doReload.
                if (!TextUtils.isEmpty(callback) && TextUtils.equals(refreshCallbackUrl, mWebPage.getUrl())
                        && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                    mWebPage.loadUrlDirect("javascript:" + callback + "()");
                } else {
                    doReload();
                }
                // The spinner is stopped at once in both branches, without waiting for the page to
                // finish.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mSwipeRefreshLayout.setShowRefreshView(false);
    }

    @Override
    protected boolean isNeedForceRefresh() {
        return true;
    }


    @Override
    protected boolean needRefreshOnResume() {
        return false;
    }

    /**
     * Hook run each time the fragment becomes visible to the user; it is empty here, and
     * setUserVisibleHint catches anything a subclass throws from it.
     */
    protected void exposureVisableState() {

    }

    @Override
    public void setCreateObserver(AbsTabFragmentParent observer) {
        mObserver = observer;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                exposureVisableState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    @Override
    public boolean onBackPress() {
        // Back is consumed only when canGoback allows it; returning false leaves back handling to
        // the caller.
        if (mWebPage != null && canGoback()) {
            mWebPage.goBack();
            mWebPage.invalidate();
            return true;
        } else {
            return false;
        }
    }


    @Override
    public int getCurrentScrollY() {
        //没加载成功显示完整标题
        if(!loadSuccess){
            return Integer.MAX_VALUE;
        }
        //webView中scrollY和contentHeight没什么关系，只确定了scrollY的最大值，屏幕高度不变的前提下
        if (mWebPage != null) {
            return mWebPage.getScrollY();
        }
        // Integer.MAX_VALUE is also returned when the web page is null.
        return Integer.MAX_VALUE;
    }


    @Override
    public void configTopBarOffset(int offsetTop) {
        // The offset is stored for onViewCreated and also applied at once to whichever views
        // already exist, so the call works before or after the view is created.
        mOffsetTop = offsetTop;

        if (loadingContainer != null) {
            ViewGroup.LayoutParams lp = loadingContainer.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = offsetTop;
                loadingContainer.requestLayout();
            }
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setProgressViewOffset(false, offsetTop, offsetTop + YWCommonUtil.dpToPx(64.0F));
        }
    }

    @Override
    public void onLogin() {
        // When JSLogin.needReload says the destination URL needs no reload, the page's login
        // callback runs in place and the destination URL is cleared; otherwise the whole page
        // reloads.
        if (!JSLogin.needReload(getDestUrl())) {
            JSLogin.loadCallBack(mWebPage, getDestUrl());
            setDestUrl("");
        } else {
            reload();
        }
    }

    @Override
    public void onLogout() {
        reload();
    }

    @Override
    protected ILoginNextTask getLoginNextTask() {
        return new ILoginNextTask() {
            @Override
            public void onNextStep(int eventCode) {

            }
        };
    }

    @Override
    public void onLoading() {
        // super.onLoading is posted to mHandler rather than called directly, so it runs later on
        // that handler's thread; with no handler the call is dropped.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FeedH5Fragment.super.onLoading();
                }
            });
        }

    }

    @Override
    public void onLoadingFinished(Bundle bundle) {
        if (mObserver != null) {
            // getCurrentScrollY gives Integer.MAX_VALUE until loadSuccess is set, so the title
            // update follows the base class's load state.
            mObserver.changeContainerTitle(this, getCurrentScrollY());
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void doSomeRefreshThing() {

    }

    /**
     * Tapping the tab returns the page to the top before reloading it; subChannelId is not used.
     */
    public void onFeedTabClick(String subChannelId) {
        if (mWebPage != null) {
            mWebPage.scrollTo(0, 0);
        }
        reload();
    }

    @Override
    protected void bindJavaScript(WebView webView) {
        super.bindJavaScript(webView);
        // Exposes this fragment to page scripts under the name "JSRefresh", which is how a page
        // reaches onRefresh to register its pull-to-refresh callback.
        JsRegisterHandlerUtil.registerHandler(mJsEx, new JSRefresh(this), "JSRefresh");
    }


    public void onGeneChanged() {
        reload();
    }

    public void onRecommendChange() {
    }

    public void onUserProfileBack(String result) {
    }


    @Override
    public void onRefresh(final String refreshCallback) {
        if (mWebPage == null) {
            return;
        }
        // The write is posted so it happens on the thread that runs the refresh listener reading
        // both fields; the URL captured is the one shown when the post runs.
        mWebPage.post(new Runnable() {
            @Override
            public void run() {
                FeedH5Fragment.this.refreshCallback = refreshCallback;
                refreshCallbackUrl = mWebPage != null ? mWebPage.getUrl() : null;
            }
        });
    }

    public boolean getisNeedReloadUrl() {
        return false;
    }


    /**
     * Stops back navigation when there is no history, when the current entry is the first URL or
     * an error page, or when the first URL starts with a fixed host prefix. At history index 1,
     * entries 0 and 1 with the same original URL give false so back does not land on the same page
     * again, while an empty original URL at index 0 allows going back.
     */
    public boolean canGoback() {
        if (!mWebPage.canGoBack()) {
            return false;
        }
        WebBackForwardList backList = mWebPage.copyBackForwardList();
        String currentUrl = backList.getCurrentItem().getUrl();
        if (currentUrl.equals(firstUrl) || currentUrl.contains("webError.html")) {
            return false;
        }
        if (firstUrl != null && firstUrl.startsWith("http://wap.iciba.com/")) {
            return false;
        }
        if (backList.getCurrentIndex() == 1) {
            String backItemUrl = backList.getItemAtIndex(0).getOriginalUrl();
            if (TextUtils.isEmpty(backItemUrl)) {
                return true;
            }
            return !backItemUrl.equals(backList.getItemAtIndex(1).getOriginalUrl());
        }
        return true;
    }


    public boolean isErrorUrl(String url) {
        // An empty or null URL is never treated as an error page.
        return !TextUtils.isEmpty(url) && url.contains("webError.html");
    }

    @Override
    protected View createRootView(LayoutInflater inflater) {
        // Inflated with no parent, so the root element's layout attributes are not applied here;
        // the view is also kept in mRootView for the lookups in onViewCreated.
        mRootView = inflater.inflate(R.layout.pull_to_refresh_weblayout, null);
        return mRootView;
    }

    public void doReload() {
        // With empty history nothing happens. An error page clears history and retries. Otherwise
        // the current URL reloads with LOAD_NO_CACHE only when YWNetUtil.isNetworkAvailable(getActivity()) holds.
        WebBackForwardList backForwardList = mWebPage.copyBackForwardList();
        if (backForwardList != null && backForwardList.getSize() > 0) {
            String currUrl = backForwardList.getCurrentItem().getUrl();
            if (isErrorUrl(currUrl)) {
                isNeedClearHistory = true;
                retry();
                return;
            } else {
                if (YWNetUtil.isNetworkAvailable(getActivity())) {
                    if (mWebSettings != null) {
                        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    }

                    if (mWebPage != null) {
                        String url = mWebPage.getUrl();
                        if (url != null && url.length() != 0) {
                            mWebPage.loadUrlAsync(url);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void doSubPageFinish() {
        // Undoes the LOAD_NO_CACHE set by doReload so later loads use the default cache mode
        // again; any other cache mode is left as it is.
        if (mWebPage.getSettings().getCacheMode() == WebSettings.LOAD_NO_CACHE) {
            mWebPage.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    @Override
    public void setCacheMode() {
        super.setCacheMode();
    }

    @Override
    protected void onShowFailPage() {
        super.onShowFailPage();
        if (mObserver != null) {
            // A failed load reports twice the top offset as the scroll, e.g. 2 × 80 = 160 for an
            // 80 px bar.
            mObserver.changeContainerTitle(this, mOffsetTop * 2);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Before loadSuccess the rule matches the failure page; after it the real scroll is sent,
        // with the computed offset used when getScrollY reads 0. X5Util is then told the page is
        // visible, matching the false sent from onFragmentPause.
        if (mObserver != null && !loadSuccess) {
            mObserver.changeContainerTitle(this, mOffsetTop * 2);
        } else if (mObserver != null) {
            //webView中scrollY和contentHeight没什么关系，只确定了scrollY的最大值，屏幕高度不变的前提下
            int scroll;
            if (mWebPage != null) {
                scroll = mWebPage.getScrollY();
                if (scroll == 0) {
                    scroll = mWebPage.computeVerticalScrollOffset();
                }
                mObserver.changeContainerTitle(this, scroll);
            }
        }
        X5Util.notifyVisibility(mWebPage, true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        X5Util.notifyVisibility(mWebPage, false);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Only the first URL ever loaded is kept; later loadUrl calls leave firstUrl unchanged.
        if (firstUrl == null) {
            firstUrl = url;
        }
    }
}

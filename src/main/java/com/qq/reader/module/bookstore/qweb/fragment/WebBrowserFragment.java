package com.qq.reader.module.bookstore.qweb.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.ixlefen.baseutil.YWNetUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.offline.OfflineRequestInfo;
import com.qq.reader.common.offline.OfflineRequestManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.common.web.WebErrorReloader;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.common.web.js.JSReload;
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient;
import com.qq.reader.view.web.ILoginListener;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;
import com.xx.reader.common.Constant;

import java.util.HashMap;

/**
 * A web page as a tab of a tab screen: it shows the address its tab arguments give under
 * "book_url" (Constant.bookUrlKey) once its view is made (onPreLoad binds the page's JS bridge and
 * clients, onLoading loads it), shows the loading view until the page has finished, and loads it
 * again on refresh. A login started from the page comes back to it (reload, or the destination the
 * page gave); the page's offline requests are answered through its handler under the page key NAME.
 */
public class WebBrowserFragment extends OfflineBaseFragmentWeb implements ILoginListener, WebErrorReloader {

    /** Key of the address in the tab arguments. */
    public static final String KEY_URL = "book_url";

    /** Message of an answered offline request (an OfflineRequestInfo: the page's callback and result). */
    private static final int MSG_OFFLINE_REQUEST = 90004;

    protected String mUrl;
    /** Key of the page's handler at OfflineRequestManager. */
    protected String NAME;
    /** Whether the last page finished loading without an error. */
    protected boolean loadSuccess;
    /** The loading view over the page. */
    protected View loadingContainer;
    /** Set before a retry so that the history of the failed page is dropped once the retry has loaded. */
    protected boolean isNeedClearHistory;
    /** The page's script that handles the back key, when the page registered one. */
    protected String mBackKeyCallback;

    private String destUrl;
    private boolean receivedError;
    private FragmentLoadListener fragmentLoadListener;
    private JSLogin jsLogin;
    /** Whether the page has been bound to a web view once (onPreLoad). */
    private boolean pageBound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page is loaded once its web view exists (onCreateView).
        setAutoLoadOnCreate(false);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = createRootView(inflater);
        mWebPage = root.findViewById(R.id.web_browser);
        loadingContainer = root.findViewById(R.id.loading_layout);
        initWebView();
        if (pageBound) {
            // A view made again (the pager dropped the old one) loads the page again.
            onPreLoad();
            onLoading();
        } else {
            executeLoadData();
        }
        return root;
    }

    /** The fragment's view; it holds the page (web_browser) and the loading view (loading_layout). */
    protected View createRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.webbrowser_fragment_layout, null);
    }

    @Override
    public void executeLoadData() {
        // A load asked for before the web view exists runs when the view is made.
        if (mWebPage != null) {
            super.executeLoadData();
        }
    }

    @Override
    public void onPreLoad() {
        HashMap hashArguments = getHashArguments();
        Object url = hashArguments.get(Constant.bookUrlKey);
        if (url instanceof String) {
            mUrl = (String) url;
        }
        NAME = mUrl + System.identityHashCode(this);
        bindJavaScript(mWebPage);
        bindWebViewClient();
        bindWebChromeClient();
        OfflineRequestManager.getInstance(mContext).registerHandler(mHandler, NAME);
        pageBound = true;
    }

    @Override
    public void onLoading() {
        showLoading();
        setCacheMode();
        if (!TextUtils.isEmpty(mUrl)) {
            loadUrl(mUrl);
        }
    }

    public void loadUrl(String url) {
        if (mWebPage != null) {
            mWebPage.loadUrl(url);
        }
    }

    /** A page that asks for a forced refresh is loaded from the network while there is one. */
    public void setCacheMode() {
        if (mWebSettings != null) {
            boolean noCache = isNeedForceRefresh() && YWNetUtil.isNetworkAvailable(mContext);
            mWebSettings.setCacheMode(noCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        }
    }

    @Override
    protected void bindJavaScript(WebView webView) {
        super.bindJavaScript(webView);
        Activity activity = getActivity();
        JsRegisterHandlerUtil.registerCommonHandlers(mJsEx, activity, mWebPage, mHandler, NAME);
        if (jsLogin == null) {
            jsLogin = new JSLogin(activity);
            jsLogin.setLoginListener(this);
        }
        jsLogin.setNextLoginTask(getLoginNextTask());
        JsRegisterHandlerUtil.registerHandler(mJsEx, jsLogin, "readerlogin");
        JsRegisterHandlerUtil.registerHandler(mJsEx, new JSReload(activity, this), "JSReload");
    }

    protected void bindWebViewClient() {
        mWebPage.setWebViewClient(new YRendererTrackingWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                if (mJsEx != null && mJsEx.dispatchJs(mWebPage, url)) {
                    return true;
                }
                if (URLCenter.isMatchOnlyQURL(url)) {
                    try {
                        URLCenter.excuteURL(getActivity(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                receivedError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                if (isNeedClearHistory) {
                    isNeedClearHistory = false;
                    view.clearHistory();
                }
                if (!receivedError) {
                    loadSuccess = true;
                }
                doSubPageFinish();
                if (fragmentLoadListener != null) {
                    fragmentLoadListener.onLoadingFinished(getArguments());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                receivedError = true;
                onShowFailPage();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return getResource(url);
            }
        });
    }

    protected void bindWebChromeClient() {
        mWebPage.setWebChromeClient(new WebChromeClient());
    }

    /** The page failed to load. */
    protected void onShowFailPage() {
        loadSuccess = false;
        hideLoading();
    }

    /** Called when a page has finished loading. */
    protected void doSubPageFinish() {
    }

    /** Whether the page is loaded from the network rather than the cache the first time. */
    protected boolean isNeedForceRefresh() {
        return false;
    }

    /** Whether the page loads again each time the fragment resumes. */
    protected boolean needRefreshOnResume() {
        return false;
    }

    /** Whether the page lies under the screen's title bar. */
    public boolean needImmersive() {
        return false;
    }

    /** The task run after a login started from the page; null reloads the page. */
    protected ILoginNextTask getLoginNextTask() {
        return null;
    }

    public void setFragmentLoadListener(FragmentLoadListener listener) {
        fragmentLoadListener = listener;
    }

    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            LottieUtil.applyLoadingAnimation(getActivity(), (LottieAnimationView) loadingContainer.findViewById(R.id.default_progress));
        }
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefreshOnResume() && getUserVisibleHint()) {
            reload();
        }
    }

    /** Loads the page again. */
    public void refresh() {
        if (mWebPage != null) {
            if (TextUtils.isEmpty(mWebPage.getUrl()) && !TextUtils.isEmpty(mUrl)) {
                loadUrl(mUrl);
            } else {
                mWebPage.reload();
            }
            doSomeRefreshThing();
        }
    }

    /** What a page does besides loading again when it is refreshed. */
    public void doSomeRefreshThing() {
    }

    /** Loads the page again after a login: the destination the page gave, its callback, or the page itself. */
    @Override
    public void reload() {
        if (mWebPage == null) {
            return;
        }
        if (!JSLogin.needReload(destUrl)) {
            JSLogin.loadCallBack(mWebPage, destUrl);
            return;
        }
        if (!TextUtils.isEmpty(destUrl)) {
            String url = destUrl;
            destUrl = null;
            loadUrl(url);
        } else {
            refresh();
        }
    }

    /** Loads the page before the failed one again (the first page when there is none). */
    @Override
    public void retry() {
        if (mWebPage == null) {
            return;
        }
        String url = mUrl;
        WebBackForwardList backForwardList = mWebPage.copyBackForwardList();
        if (backForwardList != null && backForwardList.getCurrentIndex() > 0) {
            url = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1).getUrl();
        }
        loadUrl(url);
    }

    /** Runs the page's back-key script. */
    public void goBack() {
        if (mWebPage != null && !TextUtils.isEmpty(mBackKeyCallback)) {
            mWebPage.loadUrlDirect("javascript:" + mBackKeyCallback.trim() + "()");
        }
    }

    @Override
    public void setDestUrl(String url) {
        destUrl = url;
    }

    public String getDestUrl() {
        return destUrl;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        if (msg.what == MSG_OFFLINE_REQUEST && msg.obj instanceof OfflineRequestInfo && mWebPage != null) {
            OfflineRequestInfo info = (OfflineRequestInfo) msg.obj;
            mWebPage.loadUrlDirect("javascript:" + info.getCallback() + "(" + info.getResult() + ")");
            return true;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public void onDestroy() {
        OfflineRequestManager.getInstance(mContext != null ? mContext : getApplicationContext()).unregisterHandler(NAME);
        if (mJsEx != null) {
            mJsEx.release();
        }
        super.onDestroy();
    }
}

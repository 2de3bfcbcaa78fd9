/*
 * Shows an ad landing page in an X5 web view, loading the URL passed in the intent under
 * KEY_ADV_LAND_URL. onCreate wires the pieces in this order: the offline-request handler
 * registered under webViewKey, the JS bridge with its login and reload handlers, the URL-routing
 * client, and a download listener. The download listener hands file downloads to the app download
 * manager. Offline request results come back as handler messages and run as JavaScript callbacks
 * in the page. After a login, refresh and reload rebuild the current URL so that its usid value
 * matches LoginConfig.
 */
package com.qq.reader.ad.view.webview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.login.define.LoginConfig;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.offline.OfflineRequestInfo;
import com.qq.reader.common.offline.OfflineRequestManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.common.web.WebErrorReloader;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.common.web.js.JSReload;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.cservice.download.app.AppDownloadManager;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.X5Util;
import com.qq.reader.view.FixedWebView;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.web.ILoginListener;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWNetUtil;

public class AdWebViewActivity extends ReaderBaseActivity implements ILoginListener, WebErrorReloader {

    public static final String KEY_ADV_LAND_URL = "adv_land_url";
    private static final String TAG = AdWebViewActivity.class.getSimpleName();
    private FixedWebView webView = null;
    public WebBrowserJsEx mJsEx = null;
    /**
     * Shared by the offline request registration and the common JS handlers, so that request
     * results come back to this page's handler.
     */
    private String webViewKey = "ADWEBCONTENTS";
    private JSLogin jsLogin = null;
    /**
     * Set from the JS side through setDestUrl. Reload either appends its fragment or loads it with
     * the usid, then clears it.
     */
    private String destUrl = null;
    /**
     * Set in onDestroy so that later refresh calls do nothing.
     */
    public boolean isWebViewDestroy;

    /**
     * Runs after a login flow finishes. It refreshes only when resultCode is 1 and
     * JSLogin.needReload accepts destUrl.
     */
    private ILoginNextTask createLoginNextTask() {
        return new ILoginNextTask() {
            @Override
            public void onNextStep(int resultCode) {
                if (resultCode == 1 && JSLogin.needReload(destUrl)) {
                    refresh();
                }
            }
        };
    }

    /**
     * Must run after webView and handler are assigned, because the common handlers bind to both.
     * The JSLogin instance is created once and reused, but it gets a fresh next-step task on each
     * call.
     */
    protected void initJsBridge() {
        mJsEx = new WebBrowserJsEx();
        mJsEx.setUserAgent(webView);
        mJsEx.removeJsInterfaces(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        JsRegisterHandlerUtil.registerCommonHandlers(mJsEx, this, webView, handler, webViewKey);
        if (null == jsLogin) {
            jsLogin = new JSLogin(this);
            jsLogin.setLoginListener(this);
        }
        jsLogin.setNextLoginTask(createLoginNextTask());
        JsRegisterHandlerUtil.registerHandler(mJsEx, jsLogin, "readerlogin");
        JSReload jsReload = new JSReload(this, this);
        JsRegisterHandlerUtil.registerHandler(mJsEx, jsReload, "JSReload");
    }

    protected void initWebViewClient() {
        // Tries each URL in order: JS bridge dispatch, then loading valid web URLs inside this
        // view, then QURLs opened through URLCenter. A QURL counts as handled even if executing it
        // throws. Any other URL returns false, leaving it to the web view's default handling.
        webView.setWebViewClient(new YRendererTrackingWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                if (mJsEx.dispatchJs(webView, url)) {
                    return true;
                }

                if (YWNetUtil.isValidUrl(url)) {
                    view.loadUrl(url);
                    return true;
                }
                if (URLCenter.isMatchOnlyQURL(url)) {
                    try {
                        URLCenter.excuteURL((Activity) view.getContext(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // The message carries an OfflineRequestInfo, and its callback runs in the page with
            // the result as the argument. For example, callback "cb" with result {"a":1} runs
            // javascript:cb({"a":1}).
            case 90004:
                OfflineRequestInfo info = (OfflineRequestInfo) msg.obj;
                String invokeStr = "javascript:" + info.getCallback() + "(" + info.getResult() + ")";
                webView.loadUrlDirect(invokeStr);
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    /**
     * Assigned in onCreate from getHandler() before initJsBridge and the offline registration read
     * it.
     */
    private volatile Handler handler;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ad_webview);
        String url = getIntent().getStringExtra(KEY_ADV_LAND_URL);
        webView = (FixedWebView) findViewById(R.id.ad_webview);
        findViewById(com.qq.reader.ad.R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });
        // The handler must exist before it is registered and before initJsBridge passes it to the
        // common JS handlers.
        handler = getHandler();
        OfflineRequestManager.getInstance(AdWebViewActivity.this).registerHandler(handler, webViewKey);
        initJsBridge();
        initWebViewClient();
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.d(TAG, "url = " + url);
                AppDownloadManager.getInstance().onDownloadClickByUrl(AdWebViewActivity.this, url);
            }
        });
        webView.loadUrlAsync(url);
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, destroys the web view and releases the JS bridge. The flag then
        // blocks refresh, and the offline handler is removed under the same key it was registered
        // with.
        super.onDestroy();
        X5Util.destroyWebView(webView);
        if (mJsEx != null) mJsEx.release();
        isWebViewDestroy = true;
        OfflineRequestManager.getInstance(AdWebViewActivity.this).unregisterHandler(webViewKey);
    }

    @Override
    protected void onPause() {
        X5Util.onPauseWebView(webView);
        super.onPause();
    }

    @Override
    protected void onResume() {
        X5Util.onResumeWebView(webView);
        super.onResume();
    }

    /**
     * With a destUrl pending, reload applies the usid and fragment logic; otherwise the plain web
     * view reload runs. Exceptions are printed rather than thrown.
     */
    public void refresh() {
        try {
            if (!isWebViewDestroy) {
                if (!TextUtils.isEmpty(destUrl)) {
                    reload();
                } else {
                    webView.reload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload() {
        // When destUrl needs no reload, JSLogin passes it to the page and no navigation happens
        // here.
        if (!JSLogin.needReload(destUrl)) {
            JSLogin.loadCallBack(webView, destUrl);
            return;
        }
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        if (null != backForwardList && backForwardList.getSize() > 0) {
            String currUrl = backForwardList.getCurrentItem().getUrl();
            String ymid = LoginConfig.getUsid();
            try {
                // Rebuilds the URL when its usid disagrees with LoginConfig in one of three ways:
                // a usid in the URL while getUsid is empty, none while getUsid is non-empty, or a
                // different value. Otherwise the current URL loads unchanged.
                if ((ymid.length() <= 0 && currUrl.indexOf("usid=") != -1) || (ymid.length() > 0 && currUrl.indexOf("usid=") == -1) || (currUrl.indexOf("usid=") != -1 && !ymid.equals(OldServerUrl.getUsidFromUrl(currUrl)))) {
                    // Cuts the fragment so that addUsid works only on the part before '#'.
                    int index = currUrl.indexOf('#');
                    if (index != -1) {
                        currUrl = currUrl.substring(0, index);
                    }
                    currUrl = OldServerUrl.addUsid(currUrl, ymid);
                    if (null != destUrl && destUrl.length() > 0) {
                        // A destUrl with a fragment adds only the fragment, up to its first '&'.
                        // For example, "page#tab=2&x=1" appends "#tab=2". Without a fragment,
                        // destUrl with the usid replaces the current URL. Either way destUrl is
                        // used once and then cleared.
                        index = destUrl.indexOf('#');
                        if (index != -1) {
                            int i = destUrl.indexOf('&', index);
                            if (i == -1) {
                                currUrl += destUrl.substring(index);
                            } else {
                                currUrl += destUrl.substring(index, i);
                            }
                        } else {
                            currUrl = OldServerUrl.addUsid(destUrl, ymid);
                        }
                        destUrl = null;
                    }
                    webView.loadUrlAsync(currUrl);
                } else {
                    webView.loadUrlAsync(currUrl);
                }
            } catch (Exception e) {
                Log.error("error", "reload : " + e.toString());
            }
        }
    }

    @Override
    public void retry() {
        // Reloads the current history entry and then clears the history. currUrl stays null when
        // the history is empty.
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        String currUrl = null;
        if (null != backForwardList && backForwardList.getSize() > 0) {
            currUrl = backForwardList.getCurrentItem().getUrl();
        }
        webView.loadUrlAsync(currUrl);
        webView.clearHistory();
    }

    @Override
    public void setDestUrl(String url) {
        destUrl = url;
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the base handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}

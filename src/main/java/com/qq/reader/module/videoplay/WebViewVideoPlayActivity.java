/*
 * Hosts an X5 WebView that plays the HTML5 video page named by the intent's "url" extra, in a
 * full-screen window with no title bar. onCreate wires up the views, settings, JS bridge and both
 * clients, then calls loadVideoUrl, which shows the loading animation and hides the WebView until
 * onLoadResource reveals it. A failed load is retried once; a second failure loads a local empty
 * page, whose finish shows the tap-to-retry layout that reloads currentUrl. Entering or leaving
 * the page's custom (full-screen) video view flips orientation and system UI flags. Pause, resume
 * and destroy are forwarded to X5Util.
 */
package com.qq.reader.module.videoplay;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.component.offlinewebview.web.utils.WebUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookActivity;
import com.qq.reader.utils.X5Util;
import com.qq.reader.view.FixedWebView;
import com.qq.reader.view.ProgressBar;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;

/**
 * 视频播放页面
 * 每个带有html5 video的内容由该webview承载，进行播放
 */
public class WebViewVideoPlayActivity extends HookActivity {
    /**
     * Intent extra whose value onCreate reads as the first URL to load.
     */
    public static final String EXSTRA_KEY_URL = "url";

    private FixedWebView webView;
    @SuppressWarnings("FieldCanBeLocal")
    private WebChromeClient chromeClient;
    /**
     * Last non-local URL a page load started with, seeded from the intent; the failure layout
     * reloads it.
     */
    private String currentUrl;
    /**
     * Set in onPageStarted and cleared only by onReceivedError, so onPageFinished updates the UI
     * only for loads that raised no error.
     */
    private boolean pageLoading;
    /**
     * Alternates on each error: the first sets it and retries the URL, the second resets it and
     * loads the empty asset, so every later failure again gets one retry.
     */
    private boolean retried;
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    private View loadingFailedLayout;
    private View loadingLayout;
    protected WebSettings webSettings;
    public WebBrowserJsEx mJsEx = null;
    LottieAnimationView loadingAnimation;

    private void initView() {
        contentLayout = findViewById(R.id.h5game_content);
        progressBar = findViewById(R.id.webprogress);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingAnimation = loadingLayout.findViewById(R.id.default_progress);
        loadingFailedLayout = findViewById(R.id.loading_failed_layout);
        webView = findViewById(R.id.h5game_webview);
        LottieUtil.applyLoadingAnimation(this, loadingAnimation);
        // The loading layout is made visible before loadVideoUrl runs, so that method skips
        // reapplying the animation set up in initView.
        loadingFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                //重新加载刚才失败的页面地址
                loadVideoUrl(currentUrl);
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * settings主要做适配
     */
    private void configureViewport() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    /**
     * 初始化JS的Bridge
     */
    private void initJsBridge(WebView webview) {
        // Sets the user agent and removes JS interfaces on the activity's WebView; cache is turned
        // off so each load is fetched again.
        mJsEx = new WebBrowserJsEx();
        mJsEx.setUserAgent(webView);
        mJsEx.removeJsInterfaces(webView);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void setupWebViewClient(WebView webView) {
        webView.setWebViewClient(new YRendererTrackingWebViewClient() {

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                // The first resource to arrive ends the loading state and shows the WebView that
                // loadVideoUrl or onReceivedError hid.
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }

                if (WebViewVideoPlayActivity.this.webView.getVisibility() == View.INVISIBLE) {
                    WebViewVideoPlayActivity.this.webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // For a normal load this only hides the progress and loading views; after a second
                // error it runs for the empty asset and shows the failure layout.
                if (pageLoading) {
                    showErrorState(isLocalFile(url));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // The URL is offered to the JS bridge first and is loaded in this WebView only if
                // the bridge is absent or does not handle it; returning true keeps navigation
                // inside this client.
                WebBrowserJsEx jsEx = mJsEx;
                if (jsEx == null || !jsEx.dispatchJs(WebViewVideoPlayActivity.this.webView, url)) {
                    webview.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoading = true;
                if (!isLocalFile(url)) {
                    //如果不是本地文件，才更新下，比如本地文件失败的时候，可以重新加载之，不然没法触发了
                    currentUrl = url;
                }
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //出错的时候，先重试1次，如果还出错，则本地加载错误url，show出错状态UI
                if (WebViewVideoPlayActivity.this.webView.getVisibility() == View.VISIBLE) {
                    WebViewVideoPlayActivity.this.webView.setVisibility(View.INVISIBLE);
                }
                pageLoading = false;
                if (!retried) {
                    retried = true;
                    WebViewVideoPlayActivity.this.webView.loadUrl(failingUrl);
                } else {
                    retried = false;
                    view.loadUrl("file:///android_asset/empty.html");
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        // Any exception here is printed, and the settings after the failing call are not applied.
        try {
            webSettings = webView.getSettings();
            WebUtil.initSettings(this, webSettings);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }

    private boolean isLocalFile(String url) {
        if (url == null) return false;
        return url.startsWith("file:///");
    }

    /**
     * Starts the load, then puts the screen into its loading state; onLoadResource undoes the
     * hiding.
     */
    private void loadVideoUrl(String url) {
        webView.loadUrl(url);
        if (loadingLayout.getVisibility() == View.GONE) {
            loadingLayout.setVisibility(View.VISIBLE);
            LottieUtil.applyLoadingAnimation(this, loadingAnimation);
        }
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示请求失败之后的UI状态
     */
    private void showErrorState(boolean isLocalFile) {
        // The failure layout appears only for a local file (the empty asset) and is hidden
        // otherwise; both branches hide the progress and loading views, so this also ends a
        // successful load.
        if (isLocalFile) {
            loadingFailedLayout.setVisibility(View.VISIBLE);
        } else {
            loadingFailedLayout.setVisibility(View.GONE);
        }

        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web_view_video_play);
        // initView must run first because every later step uses the webView field it assigns.
        initView();
        initWebSettings();
        initJsBridge(webView);
        setupWebViewClient(webView);
        setupChromeClient(webView);
        configureViewport();

        // Seeding currentUrl here lets the retry layout reload the intent URL.
        currentUrl = getIntent().getStringExtra(EXSTRA_KEY_URL);

        loadVideoUrl(currentUrl);
    }

    @Override
    public void onDestroy() {
        X5Util.destroyWebView(webView);
        super.onDestroy();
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

    protected void setupChromeClient(WebView webView) {
        chromeClient = new XWebChromeClient();
        webView.setWebChromeClient(chromeClient);
    }

    private class XWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress arrives as 0 to 100 and is passed straight to the bar.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
            // Show and hide each call the same toggle, so they must come in pairs: show goes to
            // landscape and hide returns to portrait.
            toggleFullScreen();
        }

        @Override
        public void onShowCustomView(View view, int i, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, i, customViewCallback);
            toggleFullScreen();
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            toggleFullScreen();
        }
    }

    /**
     * 切换视频的全屏状态
     */
    public void toggleFullScreen() {
        // Any requested orientation other than landscape becomes landscape; landscape becomes
        // portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // XOR flips each flag, so two calls restore the original flags; the SDK checks gate flags
        // added in API 14, 16 and 19.
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the base handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}

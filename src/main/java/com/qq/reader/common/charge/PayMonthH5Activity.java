/*
 * Shows a monthly-subscription payment page in an in-app web view and closes itself once the page
 * navigates to the result address. onCreate inflates the layout, then initViews finds the views,
 * configures the web settings and installs the page and chrome clients, and finally
 * loadUrlFromIntent reads the target URL from the launching intent and loads it. The clients keep
 * the header title and progress bar in step with the page, retry a failed load once before
 * reporting it and showing an error page, and hand a few app schemes to the system. The destroyed
 * flag, set in onDestroy, stops the error handler from loading more pages after teardown.
 */
package com.qq.reader.common.charge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.report.ReportData;
import com.qq.reader.common.report.ReportParam;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.X5Util;
import com.qq.reader.view.FixedWebView;
import com.qq.reader.view.ProgressBar;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.ixlefen.component.rdm.RDM;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PayMonthH5Activity extends ReaderBaseActivity {
    private static String TAG = "PayMonthH5Activity";
    /**
     * URL prefix that ends the flow: any navigation starting with it finishes this activity
     * instead of being loaded.
     */
    public static final String PAYMONTH_H5_RESULT = "https://book.qq.com/";
    /**
     * Set first thing in onDestroy and checked in onReceivedError, so late error callbacks do not
     * reload or load the error page into a web view that is being torn down.
     */
    private boolean destroyed;
    /**
     * 出错后是否已经重试过一次加载
     */
    private boolean errorReported = false;
    /**
     * 是否唤起schema
     */
    private boolean schemeLaunched = false;

    private FixedWebView webView;

    private ProgressBar progressBar;

    /**
     * Target page taken from the intent extra; it stays null if the intent has no extras, in which
     * case an invalid-URL toast is shown instead of loading.
     */
    protected String url;

    /**
     * Kept from initViews after the shared settings initializer runs, so later code works on the
     * same settings object the view uses.
     */
    protected WebSettings webSettings;

    private RelativeLayout contentLayout;

    protected TextView titleView;

    private Button rightButton;

    private void doFinish() {
        finish();
    }

    /**
     * Builds the page client and the chrome client and attaches them, so it must run after webView
     * is found in initViews.
     */
    private void setupWebViewClients() {
        YRendererTrackingWebViewClient wvClient = new YRendererTrackingWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 显示进度条
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.web_title_loading));
                }
                // Reapplies the header offset on every page start so each loaded page sits below
                // the title bar.
                adjustWebViewLayout(view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }

                // The view starts in no-cache mode, which is set below; after the first page
                // finishes it switches to the default mode, so only the first load bypasses the
                // cache.
                if (view.getSettings().getCacheMode() == WebSettings.LOAD_NO_CACHE) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }

                if (titleView != null) {

                    String title = view.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // Titles with this prefix are ignored and the previous header text is
                        // kept.
                        if (title.startsWith("iyuedu.qq.com")) {

                        } else {
                            titleView.setText(title);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // errorReported is never reset, so only the first error in the activity's life
                // gets a silent retry; every later error is reported and replaced by the error
                // page.
                if (!errorReported) {
                    // 只重载一次,如果还有错误,上报server.
                    if (!destroyed) {
                        view.loadUrl(failingUrl);
                    }
                    errorReported = true;
                } else if (!destroyed) {
                    Map<String, String> activityProperties = new HashMap<String, String>();
                    activityProperties.put("errorCode", String.valueOf(errorCode));
                    activityProperties.put("failingUrl", String.valueOf(failingUrl));
                    activityProperties.put("description", description);
                    // The report carries the error code, the failing URL and the description, so
                    // the server can tell which page failed and why.
                    ReportParam.report(new ReportData("midas_continue_subscribe_result", "CATEGORY_REVIP_LOAD_WEB_ERROR", "50001", activityProperties, false));// 上报中心
                    view.loadUrl(OldServerUrl.getErrorPageUrl(1));
                    // Only failures of a help page add the check-network button to the header;
                    // other failures just show the error page.
                    if (failingUrl != null && failingUrl.contains("helpIndex")) {
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(getString(R.string.title_check_net));
                        rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 用来统计点击系统"检查网络"的次数
                                JumpActivityUtil.jumpToCheckNetwork(PayMonthH5Activity.this, null);
                                RDM.stat("event_A240",null, ReaderApplication.getApplicationImp());
                                EventTrackAgent.onClick(v);
                            }
                        });
                    }
                }


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ((url != null)) {
                    // These schemes are opened with an ACTION_VIEW intent so another app can
                    // handle them; true is returned even if starting it throws, so the web view
                    // never tries to load them itself.
                    if (url.startsWith("mqqapi://") || url.startsWith("weixin://") || url.startsWith("sms://")) {
                        schemeLaunched = true;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url.startsWith(PAYMONTH_H5_RESULT)) {
                        // 跳转到结果页时关闭此 Activity
                        doFinish();
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        WebChromeClient wvcClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Progress arrives as 0 to 100 and is passed straight to the header progress bar.
                progressBar.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A received title means content has arrived, so the bar is hidden here as well as
                // in onPageFinished, whichever comes first.
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(title)) {
                    if (title.startsWith("iyuedu.qq.com")) {

                    } else {
                        titleView.setText(title);
                    }
                }
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(wvClient);
        webView.setWebChromeClient(wvcClient);

    }

    private void applyAccessibilityWorkaround() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Context context = getContext();
            if (context != null) {
                try {
                    // 通过反射关闭辅助功能状态
                    AccessibilityManager accessibilityManager = (AccessibilityManager)
                            context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (!accessibilityManager.isEnabled()) {
                        return;
                    }
                    Method method = accessibilityManager.getClass().getDeclaredMethod("setState", int.class);
                    method.setAccessible(true);
                    ReflectMonitor.invoke(method, accessibilityManager, 0);
                } catch (Throwable e) {
                    Logger.e("Webbrowserforcontents", e.getMessage());
                }
            }
        }
    }

    /**
     * Must run after setContentView; it configures the view and settings before
     * setupWebViewClients, which is called last.
     */
    private void initViews() {
        webView = (FixedWebView) findViewById(com.xx.pay.R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webprogress);
        rightButton = (Button) findViewById(com.xx.pay.R.id.profile_header_right_button);
        titleView = (TextView) findViewById(R.id.profile_header_title);

        // Only on screens at most 600 by 1000 is the header title shortened.
        if (CommonConstant.screenHeight <= 1000 && CommonConstant.screenWidth <= 600) {
            titleView.addTextChangedListener(new TextWatcher() {// 小分辩率下对标题进行处理
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A 9-character title gives count 9, above 5, so the first 4 characters plus
                    // an ellipsis are set; that 5-character text fires this listener again with
                    // count 5, which is not above 5, so the loop ends there.
                    if (count > 5) {
                        String a = s.subSequence(0, 4) + "…";
                        titleView.setText(a);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        ImageView backImageView = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinish();
                EventTrackAgent.onClick(v);
            }
        });

        contentLayout = (RelativeLayout) findViewById(R.id.web_browser_content);
        webView = (FixedWebView) findViewById(com.xx.pay.R.id.webview);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        // A settings failure is only printed, so the activity still goes on to load the page with
        // whatever settings were applied.
        try {
            webSettings = webView.getSettings();
            com.qq.reader.component.offlinewebview.web.utils.WebUtil.initSettings(getContext(), webSettings);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setJavaScriptEnabled(true);
            // The media-playback call is guarded by this API check, so it only runs from API 17
            // on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order matters: the accessibility step and zoom run before the clients are attached,
        // and setupWebViewClients then forces no-cache mode for the first load.
        applyAccessibilityWorkaround();
        autoSetZoom();
        setupWebViewClients();
    }

    /**
     * If the URL fails the legality check, it reports the parameter error, finishes and returns
     * without posting a load.
     */
    private void loadUrlFromIntent() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String tmpUrl = bundle.getString("com.xx.reader.WebContent");
                if (ReaderFileUtils.isIllegalUrl(tmpUrl)) {
                    Logger.e("Web", "url illegal :" + tmpUrl);
                    Map<String, String> params = new HashMap<>();
                    params.put("url", tmpUrl);
                    ReportParam.report(new ReportData("midas_continue_subscribe_result", "CATEGORY_PARAM_ERROR", "20004", params, false));
                    finish();
                    return;
                }
                url = tmpUrl;
            }
        } catch (Throwable e) {
            Logger.w(TAG, e.getMessage());
        }
        // Posting to the view defers the load until after onCreate returns, and the null check on
        // webView inside covers the case where it is gone by then.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    if (webView != null) {
                        Map<String, String> urlParams = new HashMap<String, String>();
                        urlParams.put("url", url);
                        webView.loadUrlAsync(url);
                    }
                } else {
                    ReaderToast.makeTextWithMessage(getApplicationContext(), getString(R.string.url_invalid), 0).show();
                }
            }
        });
    }

    /**
     * 自动对网页缩放
     */
    public void autoSetZoom() {

        // Wide viewport together with overview mode makes the page lay out at its own width and
        // then scale down to fit the screen.
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);// 这个很关健
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // After 5.0 WebView add a new limit , which is MIXED_CONTENT_NEVER_ALLOW.
            // That will cause some resource can't be loaded.
            settings.setMixedContentMode(0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Assumes the web view sits in a RelativeLayout, since its layout params are cast to that
     * type.
     */
    protected void adjustWebViewLayout(WebView view) {

        if (view != null) {
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            // The top margin equals the title bar height, so page content starts below the header,
            // and the bottom margin is cleared to zero.
            layoutparams.topMargin = (int) getResources().getDimension(
                    com.xx.pay.R.dimen.bookstore_titlerbar_height);
            layoutparams.bottomMargin = 0;
            view.setLayoutParams(layoutparams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout cannot be inflated, the activity reports the exception, finishes and
        // returns before any view setup.
        try {
            setContentView(R.layout.webpage_content_for_paymonth);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            Map<String, String> params = new HashMap<>();
            params.put("Exception", e.getMessage());
            ReportParam.report(new ReportData("midas_continue_subscribe_result", "CATEGORY_LOGIC_ERROR", "30006", params, false));
            return;
        }
        setSwipeBackEnable(false);
        initViews();
        loadUrlFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Set before the web view is destroyed so any error callback that still arrives sees it
        // and does nothing.
        destroyed = true;
        X5Util.destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the web history first and closes the activity only when there is no
            // earlier page; either way the key is consumed.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                doFinish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // The web view is paused before the superclass call and resumed before the superclass
        // resume, so the page follows the activity's visibility.
        X5Util.onPauseWebView(webView);
        super.onPause();
    }

    @Override
    protected void onResume() {
        X5Util.onResumeWebView(webView);
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int msg) {
        // Progress messages are shown through the shared dialog helper, using a string resource id
        // for the text.
        ProgressDialogHelper.show(this, msg);
    }
}

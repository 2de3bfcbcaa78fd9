/*
 * Opens the URL from an intent extra in a web view, with a title bar, a load progress bar and a
 * bottom refresh menu. onCreate wires things in order: zoom, a JS bridge with sendvip and pay
 * handlers, the page client that routes each navigation, and the chrome client that tracks
 * progress and title. It then posts the load. Each navigation is offered first to the bridge and
 * then to URLCenter for app URLs; sms: links go to the messaging app and anything else loads in
 * place. Pause, resume and destroy are passed on to the web view through X5Util.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.common.web.js.JSSendSMS;
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.X5Util;
import com.qq.reader.view.FixedWebView;
import com.qq.reader.view.ProgressBar;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;

public class VIPBrowser extends ReaderBaseActivity {

    private ProgressBar loadProgress;

    private FixedWebView webView;

    private Context appContext;

    private TextView titleView;

    /**
     * js桥对象，用于交互
     */
    WebBrowserJsEx jsBridge = null;

    private LinearMenuOfBottom menu;

    private ImageView leftBackView;

    public static final int TYPE_VIP = 0;
    public static final int TYPE_CHARGE = 1;

    public static final int MENU_ID_REFRESH = 1;

    /**
     * 初始化js桥对象，注册send vip及pay jsbrige
     */
    private void initJsBridge() {
        // JavaScript must be on before the page can make bridge calls.
        webView.getSettings().setJavaScriptEnabled(true);
        jsBridge = new WebBrowserJsEx();
        jsBridge.removeJsInterfaces(webView);

        JSSendSMS jsSendSMS = new JSSendSMS(this);

        // Page calls reach these handlers by the names sendvip and pay, through the bridge
        // dispatch in shouldOverrideUrlLoading.
        JsRegisterHandlerUtil.registerHandler(jsBridge, jsSendSMS, "sendvip");
        JsRegisterHandlerUtil.registerHandler(jsBridge, new JSPay(this, webView), "pay");
    }

    /**
     * 使用宽视口时缩小初始缩放比例
     */
    public void autoSetZoom() {
        if (webView.getSettings().getUseWideViewPort()) {
            // The value is a percentage, so a wide page starts at a quarter of full size.
            webView.setInitialScale(25);
        }
    }

    protected void setChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                String currentTitle = titleView.getText().toString();
                // Fills the title only when it is empty, so a title given by the intent is kept.
                // The text is read from the web view rather than from the title argument.
                if (currentTitle == null || currentTitle.trim().length() <= 0) {
                    titleView.setText(webView.getTitle());
                }
            }
        });
    }

    protected void setWebClient() {
        webView.setWebViewClient(new YRendererTrackingWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the bar only on the first finish after a start and sets the title then as
                // well; repeated finish callbacks do nothing.
                if (loadProgress.getVisibility() != View.INVISIBLE) {
                    loadProgress
                            .setVisibility(ProgressBar.INVISIBLE);

                    String currentTitle = titleView.getText().toString();
                    if (currentTitle == null
                            || currentTitle.trim().length() <= 0) {
                        titleView.setText(webView.getTitle());
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                if (loadProgress.getVisibility() != View.VISIBLE) {
                    loadProgress
                            .setVisibility(ProgressBar.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error replaces the page with a bundled error page.
                view
                        .loadUrl("file:///android_asset/bookstore/webError.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Order matters: bridge calls are consumed first, so a bridge URL never reaches
                // URLCenter or the plain load.
                if (jsBridge.dispatchJs(webView, url)) {
                    return true;
                }

                if (URLCenter.isMatchOnlyQURL(url)) {
                    try {
                        // App URLs are handed to URLCenter. A failure is only printed, and the URL
                        // still counts as handled.
                        URLCenter.excuteURL(VIPBrowser.this,
                                url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                if (url != null && url.toLowerCase().startsWith("sms:")) {
                    // 从URI中取出短信的收件人和正文
                    int index = url.indexOf("?");
                    String address = null;
                    String body = null;
                    if (index != -1) {
                        // Example: for sms:123?body=hi the question mark is at 7, so address is
                        // the text from index 4, just after sms:, up to it, which gives 123. Body
                        // starts six characters past the mark, after ?body=, which gives hi.
                        address = url.substring(6 - 2, index);
                        // Bounds the substring: if fewer than six characters follow the question
                        // mark, body stays null.
                        if (index + 6 <= url.length()) {
                            body = url.substring(index + 6, url.length());
                        }
                    }
                    Uri uri = Uri.parse(url);

                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // The extras and the sms MIME type are set only when both parts were found;
                    // otherwise the intent carries just the sms: URI.
                    if (address != null && body != null) {
                        it.putExtra("sms_body", body);
                        it.putExtra("address", address);
                        it.setType("vnd.android-dir/mms-sms");

                    }
                    startActivity(it);
                } else {
                    view.loadUrl(url);
                }

                // Always true, so the web view never handles a navigation by itself; plain URLs
                // are loaded explicitly above.
                return true;
            }
        });

    }

    /**
     * Returns true only for refresh; any other id reports unhandled to the menu.
     */
    protected boolean handleMenuAction(int menuId, Bundle data) {
        switch (menuId) {
            case MENU_ID_REFRESH: {
                webView.reload();
                return true;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * 带刷新项的底部菜单
     */
    public LinearMenuOfBottom getMenu() {
        // Built once on first use and reused after that.
        if (menu == null) {
            menu = new LinearMenuOfBottom(this);
            menu.addMenuItem(MENU_ID_REFRESH, "刷新", null);

            menu
                    .setOnLinearMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
                        @Override
                        public boolean onMenuItemClick(int menuId, Bundle data) {
                            return handleMenuAction(menuId, data);
                        }
                    });
        }
        return menu;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.vipwebpage);
        Intent intent = getIntent();

        String url = intent.getStringExtra("com.xx.reader.webbrowser.url");
        // The title extra is a string resource id; -1 means none, which leaves the title for the
        // page to fill.
        int title = intent.getIntExtra("com.xx.reader.webbrowser.title", -1);

        loadProgress = (ProgressBar) findViewById(R.id.viploadprogress);

        titleView = (TextView) findViewById(R.id.profile_header_title);
        if (title != -1) {
            titleView.setText(title);
        }

        webView = (FixedWebView) findViewById(R.id.vip_webview);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        autoSetZoom();

        initJsBridge();

        setWebClient();
        setChromeClient();
        // These named interfaces are removed from the view so the page cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Posted to the view's queue, so loading starts only after onCreate has returned.
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });

        leftBackView = (ImageView) this.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        leftBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The bridge is released before the view is destroyed, and both happen before super, while
        // the view still exists.
        jsBridge.release();
        X5Util.destroyWebView(webView);
        super.onDestroy();
    }

    protected void onPause() {
        X5Util.onPauseWebView(webView);
        super.onPause();
    }

    public boolean onPrepareOptionsMenu(Menu menu) {

        // Shows the custom bottom menu in place of the system options menu; the passed menu is
        // left unfilled.
        getMenu().show();

        return true;
    }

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
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }

}

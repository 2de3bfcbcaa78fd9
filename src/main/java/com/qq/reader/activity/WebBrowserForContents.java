package com.qq.reader.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qq.reader.activity.manager.WebBrowserTitleBarHelper;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.permission.PermissionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.riskcheck.RiskCheckCallback;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.component.offlinewebview.offline.OfflinePackManager;
import com.qq.reader.component.offlinewebview.web.YFixedWebView;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xx.reader.R;

/**
 * In-app browser: shows the page whose url comes in the extra "com.xx.reader.WebContent" under a
 * title row (back, the page's title, two icons); a long press on a picture offers to save it.
 * The page's bridge calls go to the common JS handlers and its qurls to URLCenter, as in AdWebViewActivity.
 */
public class WebBrowserForContents extends ReaderBaseActivity {

    public static final String WEB_CONTENT = "com.xx.reader.WebContent";

    /** The risk check waiting on this page's verification (the qurl "risk/verifySuccess|closeWeb" answers it). */
    public static RiskCheckCallback sRiskCheckCallback;

    public YFixedWebView mWebPage;
    public WebBrowserJsEx mJsEx;
    /** The url this screen was opened with. */
    protected String mUrl;
    /** The title row over the page and its views; titleBar colours them by its mode. */
    protected RelativeLayout titleBarLayout;
    protected WebBrowserTitleBarHelper titleBar;
    protected ImageView navLeftIcon;
    protected ImageView navRightIcon;
    protected ImageView navExtraIcon;
    protected View backButton;
    private TextView titleText;
    /** Asks for storage before a long-pressed picture is saved; made on the first save. */
    PermissionUtil permissionHelper;
    private LinearBaseMenu pictureMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webbrowser_for_contents);
        titleBarLayout = findViewById(R.id.webbrowser_title_bar);
        navLeftIcon = findViewById(R.id.webbrowser_title_back);
        navRightIcon = findViewById(R.id.webbrowser_title_right);
        navExtraIcon = findViewById(R.id.webbrowser_title_extra);
        titleText = findViewById(R.id.webbrowser_title_text);
        backButton = navLeftIcon;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                EventTrackAgent.onClick(v);
            }
        });
        titleBar = new WebBrowserTitleBarHelper(this).registerTitleBar(titleBarLayout, "titleBar")
                .registerView(titleText, "text").registerView(navLeftIcon, "backIcon").registerView(navRightIcon, "shareIcon");
        titleBar.setExtraIcon(navExtraIcon);
        mWebPage = new YFixedWebView(this);
        ((ViewGroup) findViewById(R.id.webview_layout)).addView(mWebPage,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebPage.getSettings().setJavaScriptEnabled(true);
        mJsEx = new WebBrowserJsEx();
        mJsEx.setUserAgent(mWebPage);
        mJsEx.removeJsInterfaces(mWebPage);
        JsRegisterHandlerUtil.registerCommonHandlers(mJsEx, this, mWebPage, getHandler(), WEB_CONTENT);
        mWebPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                if (mJsEx.dispatchJs(mWebPage, url)) {
                    return true;
                }
                if (URLCenter.isMatchOnlyQURL(url)) {
                    try {
                        URLCenter.excuteURL(WebBrowserForContents.this, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            /** A file of an offline package (or its saved copy) is answered from the device, as WebBrowser does. */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse offline = OfflinePackManager.interceptRequest(url);
                return offline != null ? offline : OldServerUrl.getOfflineResponse(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onPageStartLoad();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoadFinished(view);
            }
        });
        mWebPage.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                onPageTitleReceived(title);
            }
        });
        mWebPage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                IX5WebViewBase.HitTestResult hit = mWebPage.getHitTestResult();
                if (hit == null || hit.getType() != IX5WebViewBase.HitTestResult.IMAGE_TYPE || TextUtils.isEmpty(hit.getExtra())) {
                    return false;
                }
                showPictureMenu(hit.getExtra());
                return true;
            }
        });
        String url = getIntent().getStringExtra(WEB_CONTENT);
        if (TextUtils.isEmpty(url) && getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString(WEB_CONTENT);
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mUrl = url;
        mWebPage.loadUrl(url);
    }

    public RiskCheckCallback getRiskCheckCallback() {
        return sRiskCheckCallback;
    }

    /** A page starts loading. */
    protected void onPageStartLoad() {
    }

    /** A page has loaded. */
    protected void onPageLoadFinished(WebView webView) {
    }

    /** The page's title, shown in the title row. */
    protected void onPageTitleReceived(String title) {
        if (titleText != null && title != null && !(mWebPage != null && title.equals(mWebPage.getUrl()))) {
            titleText.setText(title);
        }
    }

    /** Whether leaving the page (back with no page history left) goes on to doGoBackNext. */
    public boolean doGoBack() {
        return false;
    }

    /** Where leaving the page goes when doGoBack is true (subclasses name it), before the screen closes. */
    public void doGoBackNext() {
    }

    /** The immersive mode of the screen changed: the title row takes its style again. */
    public void onImmerseModeSwitched() {
        if (titleBar != null) {
            titleBar.applyStyle();
        }
    }

    /** Loads the page on screen again. */
    public void reload() {
        if (mWebPage != null) {
            mWebPage.reload();
        }
    }

    /** Shows the page again (subclasses may start over from mUrl). */
    public void refresh() {
        reload();
    }

    /** The page asks for a title row colour ("#RRGGBB" or "RRGGBB"). */
    public void setTitleBarColor(String color) {
        if (!TextUtils.isEmpty(color) && titleBar != null) {
            titleBar.setJsTitleBarColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
            titleBar.setMode(WebBrowserTitleBarHelper.MODE_JS_TITLEBAR_COLOR);
        }
    }

    /** The page asks for a title and icon colour ("#RRGGBB" or "RRGGBB"). */
    public void setTitleColor(String color) {
        if (!TextUtils.isEmpty(color) && titleBar != null) {
            titleBar.setUseJsColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
            titleBar.setMode(WebBrowserTitleBarHelper.MODE_JS_CALLBACK);
        }
    }

    /** The long-press menu of a picture at url: 1 saves it, 2 closes the menu. */
    private void showPictureMenu(String url) {
        dismissMenu();
        pictureMenu = new LinearBaseMenu(this);
        pictureMenu.addMenuItem(1, getString(R.string.webbrowser_save_picture), null);
        pictureMenu.addMenuItem(2, getString(R.string.webbrowser_save_picture_cancel), null);
        pictureMenu.setOnLinearMenuListener(new WebBrowserForContentsMenuListener(this, url));
        pictureMenu.show();
    }

    void dismissMenu() {
        if (pictureMenu != null) {
            pictureMenu.cancel();
            pictureMenu = null;
        }
    }

    /** Loads the picture at url and puts it into the album; a toast tells how it went. */
    void savePicture(String url) {
        YWImageLoader.loadImage(this, url, null, new OnImageListener() {
            @Override
            public void onSuccess(Drawable drawable) {
                String saved = null;
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                    saved = MediaStore.Images.Media.insertImage(getContentResolver(),
                            ((BitmapDrawable) drawable).getBitmap(), "img_" + System.currentTimeMillis(), null);
                }
                ReaderToast.makeText(WebBrowserForContents.this, saved != null
                        ? R.string.imagepicker_preview_save_success
                        : R.string.imagepicker_preview_save_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String msg) {
                ReaderToast.makeText(WebBrowserForContents.this, R.string.imagepicker_preview_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * How far the back key moves in the page history: -1 goes back one page, 0 leaves the page
     * (subclasses return 0 on their bundled local pages).
     */
    public int canGoBackOrForward() {
        return mWebPage != null && mWebPage.canGoBack() ? -1 : 0;
    }

    @Override
    public void onBackPressed() {
        int steps = canGoBackOrForward();
        if (mWebPage != null && steps != 0) {
            mWebPage.goBackOrForward(steps);
            return;
        }
        if (doGoBack()) {
            doGoBackNext();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        dismissMenu();
        if (mJsEx != null) {
            mJsEx.release();
        }
        if (mWebPage != null) {
            mWebPage.destroy();
        }
        super.onDestroy();
    }
}

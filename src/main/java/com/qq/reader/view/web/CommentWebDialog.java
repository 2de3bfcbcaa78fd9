/*
 * Shows a comment web page inside a dialog, with a progress bar, header back and close buttons, a
 * JavaScript bridge and a channel for offline request results. The constructor binds the views,
 * installs the clients and the bridge, and then queues the first load of the comment URL. The
 * client callbacks set the pageLoading flag, and the back button reads it to choose between
 * stopping, going back or closing. Results arrive on MyHandler under the key "COMMENTWEB", which
 * is registered in the constructor and in show and unregistered in onDismiss. Links are sorted in
 * shouldOverrideUrlLoading: some go to the bridge, some are executed natively, and the rest load
 * in the same view.
 */
package com.qq.reader.view.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.offline.OfflineRequestInfo;
import com.qq.reader.common.offline.OfflineRequestManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.common.web.js.JSSwitchBrowser;
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.FixedWebView;
import com.qq.reader.view.ProgressBar;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;

public class CommentWebDialog  extends BaseDialog {
    private FixedWebView webView;
    private WebBrowserJsEx jsBrowser;
    /**
     * Static, so it is shared by every instance, and each constructor call overwrites it.
     */
    private static long commentId;  //评论的id
    /**
     * Set true in onPageStarted and false in onPageFinished, and read by the back button.
     */
    private volatile boolean pageLoading; //页面读取状态
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;
    private ImageView rightButton;
    private Activity activity;
    /**
     * Used for the first load and also as the stop point in hasPreviousPage.
     */
    private String commentUrl; //评论页面的地址


    public CommentWebDialog(Activity a, long id, String title) {
        pageLoading = false;
        jsBrowser = null;
        activity = a;
        commentId = id;
        commentUrl = OldServerUrl.getCommentUrl(activity, String.valueOf(id));
        // All view binding and the first load happen only in this branch; if dialog is already
        // set, the view fields stay null.
        if (dialog == null) {
            initDialog(activity, null, R.layout.comment, 4, true);
            dialog.getWindow().setWindowAnimations(R.style.Animation_commentAnimQuick);
            progressBar = (ProgressBar) dialog.findViewById(R.id.webprogress);

            titleView = (TextView) dialog.findViewById(R.id.profile_header_title);
            titleView.setText(title);

            backButton = (ImageView) dialog.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);


            // The checks run in order: stop a load in progress, else step back through history,
            // else cancel the dialog.
            backButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (pageLoading) {
                                webView.stopLoading();
                            } else if (hasPreviousPage()){
                                goBackPage();
                                rightButton.setVisibility(View.VISIBLE);
                            } else {
                                dialog.cancel();
                            }
                            EventTrackAgent.onClick(v);
                        }
                    }
            );
            webView = (FixedWebView) dialog.findViewById(R.id.recommend);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            fitToWideViewport();
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");

            rightButton = (ImageView) dialog.findViewById(com.xx.pay.R.id.profile_header_right_image);
            rightButton.setVisibility(View.VISIBLE);

            // Closing dismisses the dialog and also finishes the host activity.
            rightButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                          dismiss();
                          activity.finish();
                          EventTrackAgent.onClick(v);
                        }
                    }
            );

            //webView setting
            setupWebViewClient();
            setupChromeClient();
            initJsBridge();
            // The same "COMMENTWEB" key is given to registerCommonHandlers, so offline results
            // come back to handler.
            OfflineRequestManager.getInstance(activity).registerHandler(handler, "COMMENTWEB");

            // Posted to the view's queue, so the load starts only after the constructor has
            // returned.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrlAsync(commentUrl);
                }
            });
        }
    }

    /**
     * Runs from the constructor and again from every show, and each call replaces jsBrowser with a
     * new instance; onDismiss releases only the current one.
     */
    private void initJsBridge() {
        jsBrowser = new WebBrowserJsEx();
        jsBrowser.setUserAgent(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        Utility.UIUtils.initScreenParams(activity);
        jsBrowser.removeJsInterfaces(webView);
        JsRegisterHandlerUtil.registerCommonHandlers(jsBrowser, activity, webView, handler, "COMMENTWEB");
        // Registers "jump" to a JSSwitchBrowser that receives this dialog.
        JsRegisterHandlerUtil.registerHandler(jsBrowser, new JSSwitchBrowser(activity, this), "jump");
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new YRendererTrackingWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoading = false;
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoading = true;
                // 0 is the value of View.VISIBLE, so the bar is shown only if it is currently
                // hidden.
                if (progressBar.getVisibility() != 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Checks run in order. "about:blank" returns false and the WebView loads it itself. A
            // URL that the bridge dispatches returns true. A QURL is executed through URLCenter,
            // and any exception is only printed. Any other URL is loaded in this same view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String s) {
                if (s.startsWith("about")) {
                    return false;
                }
                if (jsBrowser.dispatchJs(webView, s)) {
                    return true;
                }
                if (URLCenter.isMatchOnlyQURL(s)) {
                    try {
                        URLCenter.excuteURL(getActivity(), s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                webview.loadUrl(s);
                return true;
            }
        });
    }

    /**
     * canGoBack is checked first. The URL compared is that of the current history entry, so on the
     * comment page or the bundled error page this returns false and back closes the dialog.
     */
    private boolean hasPreviousPage(){
        if(webView.canGoBack()){
            String preUrl = webView.copyBackForwardList().getCurrentItem().getUrl();
            if(!preUrl.equals(commentUrl) && !preUrl.equals("file:///android_asset/bookstore/webError.html")){
                return true;
            }
        }
        return false;
    }

    private void goBackPage(){
        webView.goBack();
        // Forces a redraw after stepping back in history.
        webView.invalidate();
    }

    /**
     * For messages whose what is 90004, obj must be an OfflineRequestInfo. Its callback and result
     * are joined into a script call: callback cb with result 1 runs "javascript:cb(1)".
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 90004) {
                OfflineRequestInfo offlineRequestInfo = (OfflineRequestInfo) msg.obj;
                webView.loadUrlDirect("javascript:" + offlineRequestInfo.getCallback() + "(" + offlineRequestInfo.getResult() + ")");

            }
        }
    }

    /**
     * Field initializers run before the constructor body, so handler is already set when the
     * constructor registers it.
     */
    private final MyHandler handler = new MyHandler();

    @Override
    public void onDismiss() {
        jsBrowser.release();
        OfflineRequestManager.getInstance(activity).unregisterHandler("COMMENTWEB");
    }

    @Override
    public void show() {
        initJsBridge();
        OfflineRequestManager.getInstance(activity).registerHandler(handler, "COMMENTWEB");
        super.show();
    }



    /**
     * 使用宽视口时设置初始缩放比例。
     */
    public void fitToWideViewport() {
        // The initial scale of 25 percent applies only when the wide viewport setting is on.
        if (webView.getSettings().getUseWideViewPort()) {
            webView.setInitialScale(25);
        }
    }

    protected void setupChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Progress runs from 0 to 100 while the page loads.
                progressBar.setProgress(progress);
            }

            // Hides the bar as soon as a title arrives, which may be before onPageFinished.
            public void onReceivedTitle(WebView webview, String title) {
                super.onReceivedTitle(webview, title);
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }

}

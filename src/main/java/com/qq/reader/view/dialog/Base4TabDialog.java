/*
 * Shared base for ad dialogs that show either a web page or an image. The constructor builds the
 * dialog once, wires views, web clients and the JS bridge through initView, registers
 * messageHandler with OfflineRequestManager under getDialogName, and installs dismiss and cancel
 * listeners; releaseAdView undoes the registration and frees the active view. Display type 0 uses
 * a large web view, 2 a smaller web view and 1 the image view. Login from the page goes through
 * JSLogin, whose next task calls reload, optionally jumping to a one-shot destUrl.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.monitor.ActivityLeakSolution;
import com.qq.reader.common.offline.OfflineRequestInfo;
import com.qq.reader.common.offline.OfflineRequestManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.common.web.JsRegisterHandlerUtil;
import com.qq.reader.common.web.js.JSAdv;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.OnNightModeDialogDismissListener;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.RoundWebView;
import com.qq.reader.view.web.ILoginListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public abstract class Base4TabDialog extends BaseDialog implements ILoginListener {

  public RoundImageView adImage;
  public RoundWebView webView;
  public DialogInterface.OnCancelListener userCancelListener;
  /**
   * Created at field initialisation, so it already exists when the constructor registers it and
   * the JS handlers receive it.
   */
  protected final MyHandler messageHandler = new MyHandler();
  protected WebBrowserJsEx jsBridge = null;
  protected int displayType;
  protected ViewGroup maskContainer;
  public Activity activity;
  protected int flags;
  /**
   * One-shot target for reload; cleared after use.
   */
  private String destUrl;
  /**
   * When non-empty, any other page start is sent back to this page.
   */
  private String url = "";
  private DialogInterface.OnCancelListener cancelCallback;
  private DialogInterface.OnDismissListener dismissListener;
  /**
   * Night mode value at the last filter application, so refreshNightMode refilters the image only
   * on a change.
   */
  private boolean lastNightMode;

  public Base4TabDialog(Activity activity, int displayType, int adType) {
    this(activity, displayType, adType, 0);
  }

  private void applyNightMode(RoundImageView roundImageView) {
    if(roundImageView != null) {
      NightModeUtil.applyNightFilter(roundImageView);
      lastNightMode = NightModeConfig.isNightMode;
    }
  }

  /**
   * Web layouts refresh the mask container; the image layout reapplies the night filter only when
   * the mode has flipped since it was last applied.
   */
  protected void refreshNightMode() {
    if (displayType != 1) {
      getNightModeUtil().setContainerId(R.id.adv_mask_container);
      getNightModeUtil().refreshMask();
    } else {
      if (NightModeConfig.isNightMode != lastNightMode) {
        applyNightMode(adImage);
      }
    }
  }

  /**
   * Used on dismiss and on failed shows: resets Dialog4TabManager to state 0 and unregisters under
   * the same name the constructor used. Type 0 frees the web view; every other type, 2 included,
   * frees the image view.
   */
  protected void releaseAdView() {
    Dialog4TabManager.getInstance().setState(0);
    Logger.i("ROOKIE", "rookie dialog dismiss");
    OfflineRequestManager.getInstance(activity).unregisterHandler(getDialogName());
    if (displayType == 0) {
      ActivityLeakSolution.releaseWebView(webView);
    } else {
      ActivityLeakSolution.releaseImageView(adImage);
    }
  }

  public abstract void loadAdImage(
      onDataFinishListener listener,
      @NonNull Handler handler);

  /**
   * Example: with url set to page A, a start of page B reloads A; while url is empty no redirect
   * happens.
   */
  protected void onWebPageStarted(WebView view, String url2, Bitmap favicon) {
    if (!TextUtils.isEmpty(url) && !url.equals(url2)) {
      view.loadUrl(url);
    }
  }

  protected void onWebPageFinished(WebView view, String url2) {

  }

  /**
   * 设置用户点取消时回调
   */
  public void setUserCancelListener(DialogInterface.OnCancelListener l) {
    this.userCancelListener = l;
  }

  /**
   * Wide viewport with overview mode fits content to the view; file and content access stay on,
   * but file URLs may not reach other files or origins. Mixed content mode needs API 21 and the
   * file-URL flags API 16.
   */
  public void configWebSettings() {
    WebSettings webSettings = webView.getSettings();
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);//将图片调整到适合webview的大小
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      webSettings.setAllowFileAccess(true);
      webSettings.setAllowContentAccess(true);
      webSettings.setAllowFileAccessFromFileURLs(false);
      webSettings.setAllowUniversalAccessFromFileURLs(false);
    }
  }

  protected void onCloseClicked() {
  }

  /**
   * JavaScript is enabled and old interfaces removed before handlers register. Common handlers
   * share messageHandler and the dialog name; JSAdv gets getJsCallback, null by default, and
   * JSLogin reports to this dialog and reloads after login.
   */
  protected void initJsBridge() {
    jsBridge = new WebBrowserJsEx();
    jsBridge.setUserAgent(webView);
    webView.getSettings().setJavaScriptEnabled(true);
    Utility.UIUtils.setupActivity(activity);
    jsBridge.removeJsInterfaces(webView);
    JsRegisterHandlerUtil.registerCommonHandlers(jsBridge, activity, webView, messageHandler, getDialogName());
    JSAdv jsAdv = new JSAdv(messageHandler);
    jsAdv.setCallback(getJsCallback());
    JsRegisterHandlerUtil.registerHandler(jsBridge, jsAdv, "JSAdv");
    JSLogin jsLogin = new JSLogin(activity);
    jsLogin.setLoginListener(this);
    jsLogin.setNextLoginTask(createReloadTask());
    JsRegisterHandlerUtil.registerHandler(jsBridge, jsLogin, "readerlogin");
  }

  protected void initWebChromeClient() {
    webView.setWebChromeClient(
        new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int newProgress) {
          }

          @Override
          public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
          }
        });
  }

  protected void initWebViewClient() {
    webView.setWebViewClient(
        new YRendererTrackingWebViewClient() {

          @Override
          public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Base4TabDialog.this.onWebPageFinished(webView, url);
          }

          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onWebPageStarted(view, url, favicon);
          }

          @Override
          public void onReceivedError(
              WebView webView,
              int errorCode,
              String description,
              String failingUrl) {
            if (failingUrl != null
                && (failingUrl.contains("about") || failingUrl.contains("lawAgreement"))) {
              // fall back to the bundled local page
              StringBuilder builder = new StringBuilder("file:///android_asset");
              String html =
                  failingUrl.substring(failingUrl.lastIndexOf("/"));
              builder.append(html);
              if (!html.contains("?")) {
                builder.append("?");
              }
              webView.loadUrl(builder.append("&c_version=2.3.15")
                  .toString()
                  .replace("?&", "?"));
              return;
            }
            // Other errors keep default handling, then report a cancel to the user listener.
            super.onReceivedError(webView, errorCode, description, failingUrl);
            if (userCancelListener != null) {
              userCancelListener.onCancel(dialog);
            }
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView webView, String url2) {
            Logger.i("zzz", "" + url2);
            // about pages load normally in the web view.
            if (url2.startsWith("about")) {
              return false;
            }
            try {
              if (jsBridge.dispatchJs(Base4TabDialog.this.webView, url2)) {
                return true;
              }
            } catch (Exception e2) {
              // not handled by the js bridge, continue with the default handling
            }
            // App URLs go to URLCenter and count as handled even if execution throws; all
            // remaining URLs load inside this web view.
            if (URLCenter.isMatchOnlyQURL(url2)) {
              try {
                URLCenter.excuteURL(getActivity(), url2);
              } catch (Exception e) {
                e.printStackTrace();
              }
              return true;
            }
            webView.loadUrl(url2);
            return true;
          }
        });
  }

  protected void showWebView() {
    // 5dp corners here, against 16dp in showLargeWebView.
    webView.setRadius(YWCommonUtil.dpToPx(5.0F));
    webView.setVisibility(View.VISIBLE);
    adImage.setVisibility(View.GONE);
  }

  /**
   * The image gets 2dp corners; outside touches cancel only for ad type 17.
   */
  protected void showImageAdView(int type) {
    webView.setVisibility(View.GONE);
    adImage.setVisibility(View.VISIBLE);
    adImage = dialog.findViewById(R.id.adv_img);
    adImage.setRadius(YWCommonUtil.dpToPx(2.0F));
    if (type == 17) {
      dialog.setCanceledOnTouchOutside(true);
    } else {
      dialog.setCanceledOnTouchOutside(false);
    }
  }

  protected void showLargeWebView() {
    webView.setVisibility(View.VISIBLE);
    webView.setRadius(YWCommonUtil.dpToPx(16.0F));
    adImage.setVisibility(View.GONE);
  }

  @Override
  public void reload() {
    // Does nothing without a web view or a live activity.
    if (webView != null
        && activity != null
        && !activity.isFinishing()) {
      // A pending destUrl is loaded once and cleared, so later reloads refresh the current page.
      if (!TextUtils.isEmpty(destUrl)) {
        webView.loadUrlAsync(destUrl);
        destUrl = null;
      } else {
        webView.reload();
      }
    }
  }

  /**
   * The task is set before login starts, so it is in place when login completes.
   */
  protected void startLoginWithTask(ReaderBaseActivity act, ILoginNextTask task) {
    act.setLoginNextTask(task);
    act.startLogin();
  }

  @Override
  public void setDestUrl(String url) {
    this.destUrl = url;
  }

  @Override
  public void setOnCancelListener(DialogInterface.OnCancelListener l) {
    cancelCallback = l;
  }

  public void setOnDismissListener(OnNightModeDialogDismissListener l) {
    dismissListener = l;
  }

  /**
   * Simple class name, used as the key for OfflineRequestManager and the common JS handlers; two
   * instances of one class share it.
   */
  public String getDialogName() {
    return getClass().getSimpleName();
  }

  /**
   * 创建一个登录后重载的任务.
   *
   */
  protected ILoginNextTask createReloadTask() {
    // Only login state 1 triggers reload.
    return new ILoginNextTask() {
      @Override
      public void onNextStep(int loginState) {
        if (loginState != 1) {
          return;
        }
        reload();
      }
    };
  }

  /**
   * Runs after initDialog, because every view is looked up in dialog.
   */
  protected void initView(int displayType, int adType) {
    Logger.i("Base4TabDialog", "initView " + this);
    webView = this.dialog.findViewById(R.id.advwebview);
    adImage = this.dialog.findViewById(R.id.adv_img);
    maskContainer = this.dialog.findViewById(R.id.adv_mask_container);
    applyNightMode(adImage);
    configWebSettings();
    final View closeBtn = dialog.findViewById(R.id.close_btn);
    // Closing destroys the web view for web layouts before dismissing, then runs the
    // onCloseClicked hook.
    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (displayType != 1) {
          webView.destroy();
        }
        dismiss();
        onCloseClicked();
        EventTrackAgent.onClick(v);
      }
    });
    // Unknown display types keep the layout's own visibility.
    switch (displayType) {
      case 0:
        showLargeWebView();
        break;
      case 2:
        showWebView();
        break;
      case 1:
        showImageAdView(adType);
        break;
      default:
    }
    initWebChromeClient();
    initWebViewClient();
    // JS bridge failures are only printed, so the dialog is still built.
    try {
      initJsBridge();
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  public Base4TabDialog(Activity activity, int displayType, int adType, int flags) {
    this.flags = flags;
    this.activity = activity;
    this.displayType = displayType;
    // Setup runs only while BaseDialog has no dialog yet; the dim flag below is added on every
    // construction.
    if (dialog == null) {
      // getLayoutRes, getStyleRes and isFullScreen run from the constructor, before subclass
      // fields are set, so overrides must not rely on them.
      initDialog(this.activity, null, getLayoutRes(), getStyleRes(), isFullScreen());
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(true);
      initView(displayType, adType);
      OfflineRequestManager.getInstance(this.activity).registerHandler(messageHandler, getDialogName());
      dialog.setOnDismissListener(new OnNightModeDialogDismissListener() {

        @Override
        public NightModeUtil getNightModeUtil() {
          return Base4TabDialog.this.getNightModeUtil();
        }

        // Each dismissal releases the ad view, notifies the night-mode listener, then destroys the
        // web view.
        @Override
        public void onDismiss(DialogInterface dialog) {
          releaseAdView();
          if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
          }
          if (webView != null) {
            webView.destroy();
          }
        }
      });
      // Cancel is forwarded only to the listener from setOnCancelListener, not to
      // userCancelListener.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (cancelCallback != null) {
            cancelCallback.onCancel(dialog);
          }
        }
      });
    }
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  }

  protected boolean isFullScreen() {
    return false;
  }

  protected int getLayoutRes() {
    return R.layout.nativeadv_window;
  }

  protected int getStyleRes() {
    return 0;
  }

  public void onShowHook() {
  }

  /**
   * Callback for JSAdv; null unless a subclass overrides it.
   */
  protected Handler.Callback getJsCallback() {
    return null;
  }

  /**
   * Result of an asynchronous ad load, used by loadAdImage.
   */
  public interface onDataFinishListener {
    void onSuccess();
    void onFailure();
  }

  private class MyHandler extends Handler {
    public MyHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Message 90004 calls the page's JS callback with the offline result, e.g. callback cb and
      // result 1 give javascript:cb(1); message 300023 dismisses the dialog.
      switch (msg.what) {
        case 90004:
          OfflineRequestInfo info = (OfflineRequestInfo) msg.obj;
          webView.loadUrlDirect(
              "javascript:" + info.getCallback() + "(" + info.getResult() + ")");
          break;
        case 300023:
          dismiss();
          break;
        default:
      }
    }
  }
}

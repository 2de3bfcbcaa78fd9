/*
 * Shows a login web page in a WebView, taking the URL from the "YW_WEB_LOGIN" string inside the
 * "YW_WEB_BUNDLE" extra. The title bar follows the page title and the back button closes the
 * screen. Links open inside this WebView, and a TLS certificate error cancels the load. The
 * WebView is blanked and destroyed when the activity is destroyed.
 */
package com.qq.reader.login.client.impl;

import com.xx.reader.R;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

public class XXLoginWebActivity extends ReaderBaseActivity {

  private WebView webView;
  private String url;
  private ImageView backView;
  private TextView titleView;

  @Override
  public void onUserInteraction() {
    // The interaction is reported to the monitor before the default handling.
    SilentCallMonitor.onUserInteraction();
    super.onUserInteraction();
  }

  private void onBackClick(View view) {
    finish();
    // The click is tracked after finish has been requested.
    EventTrackAgent.onClick(view);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_webview);
    webView = findViewById(R.id.login_webView);
    titleView = findViewById(R.id.yw_login_webview_title);
    backView = findViewById(R.id.yw_login_webview_back);

    Intent intent = getIntent();
    Bundle bundle = intent.getBundleExtra("YW_WEB_BUNDLE");
    if (bundle != null) {
      url = bundle.getString("YW_WEB_LOGIN");
    }
    // With no bundle or an empty URL nothing loads, but the back button still closes the screen.
    if (!TextUtils.isEmpty(url)) {
      loadWebPage(url);
    }
    backView.setOnClickListener(v -> onBackClick(v));
  }

  private void loadWebPage(String url) {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(url);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        // The title bar takes the title as soon as the page reports it.
        titleView.setText(title);
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String title = view.getTitle();
        // An empty page title leaves the previous text in place.
        if (!TextUtils.isEmpty(title)) {
          titleView.setText(title);
        }
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler,
          SslError error) {
        // Cancelling means a page with a certificate error is not shown.
        handler.cancel();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading here and returning true keeps every link inside this WebView instead of handing
        // it to another app.
        view.loadUrl(url);
        return true;
      }
    });
  }

  @Override
  protected void onDestroy() {
    if (webView != null) {
      // The page is blanked and history cleared before destroy. The field is then nulled so a
      // second pass skips this block.
      webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      webView.clearHistory();

      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  @Override
  public void showProgress(@StringRes int msg) {
    // The dialog is shown through ProgressDialogHelper with the given string resource.
    ProgressDialogHelper.show(this, msg);
  }
}

/*
 * Shows a single URL in a WebView inside a fragment. newInstance stores the URL in the arguments,
 * onCreate reads it back, and onCreateView inflates the layout, configures the WebView and starts
 * loading. The OnWebViewChangeListener is handed to the chrome client when the view is created, so
 * it must be set before that. handleBackPress lets the host walk back through page history, and
 * onDestroy tears the WebView down.
 */
package com.ixlefen.cooperate.adsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.xx.reader.R;
import com.ixlefen.cooperate.adsdk.webview.AdWebChromeClient;
import com.ixlefen.cooperate.adsdk.webview.AdWebViewClient;

public class WebFragment extends AdBaseFragment {

    private WebView webView;
    private String url;
    private OnWebViewChangeListener listener;

    /**
     * Appends "; YWAD" to the default user agent, enables JavaScript, DOM and database storage,
     * and loads url only after every setting is in place.
     */
    private void setupWebView() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new AdWebViewClient());
        webView.setWebChromeClient(new AdWebChromeClient(listener));
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSavePassword(false);
        String ua = webView.getSettings().getUserAgentString() + "; YWAD";
        webView.getSettings().setUserAgentString(ua);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.loadUrl(url);
    }

    public WebFragment() {

    }

    /**
     * create
     *
     * @param url should not be null
     * @return a new instance of fragment WebFragment.
     */
    public static WebFragment newInstance(@NonNull String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true when it used the back press to go back one page, false when the host should
     * handle it.
     */
    public boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Takes effect only if called before onCreateView, since setupWebView passes the current value
     * into the chrome client.
     */
    public void setWebViewChangeListener(OnWebViewChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the view is recreated, the previous WebView is stopped and destroyed before a new
        // one replaces it.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        View view = inflater.inflate(R.layout.ywad_fragment_web, container, false);
        webView = (WebView) view.findViewById(R.id.wv_content);
        setupWebView();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Detaches the WebView from its parent before destroy(); a destroy error is only
            // printed, and the field is nulled either way.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setWebViewClient(null);

            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears only this field; the chrome client keeps the reference it got in setupWebView.
        this.listener = null;
    }

    public interface OnWebViewChangeListener {
        void onWebViewTitleChanged(String title);

        void onWebViewProgressChanged(int progress);
    }

}

package com.qq.reader.module.bookstore.qweb.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * A web page as a tab of a tab screen: it shows the address its tab arguments give under
 * "book_url" and loads it again on refresh.
 */
public class WebBrowserFragment extends BaseFragment {

    /** Key of the address in the tab arguments. */
    public static final String KEY_URL = "book_url";

    protected WebView mWebPage;
    protected String mUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mWebPage = new WebView(inflater.getContext());
        mWebPage.setWebViewClient(new WebViewClient());
        mWebPage.getSettings().setJavaScriptEnabled(true);
        HashMap args = getHashArguments();
        Object url = args.get(KEY_URL);
        mUrl = url instanceof String ? (String) url : null;
        if (!TextUtils.isEmpty(mUrl)) {
            mWebPage.loadUrl(mUrl);
        }
        return mWebPage;
    }

    /** Loads the page again. */
    public void refresh() {
        if (mWebPage != null) {
            if (TextUtils.isEmpty(mWebPage.getUrl()) && !TextUtils.isEmpty(mUrl)) {
                mWebPage.loadUrl(mUrl);
            } else {
                mWebPage.reload();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebPage != null) {
            mWebPage.destroy();
            mWebPage = null;
        }
        super.onDestroyView();
    }
}

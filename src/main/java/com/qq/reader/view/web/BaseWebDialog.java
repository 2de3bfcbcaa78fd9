package com.qq.reader.view.web;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qq.reader.component.offlinewebview.web.YFixedWebView;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.R;

/**
 * A dialog that shows a web page. A subclass builds its window in setupWindow (initDialog with its
 * layout, which holds a YFixedWebView with the id "webview") and sets up its views in setupViews;
 * both run when the dialog is made. The page's JS bridge calls go through mWebBrowserJsEx.
 */
public abstract class BaseWebDialog extends BaseDialog {
    protected final Activity activity;
    /** The dialog that initDialog built. */
    protected Dialog mAlertDilog;
    protected YFixedWebView mWebView;
    protected WebBrowserJsEx mWebBrowserJsEx;

    public BaseWebDialog(Activity activity) {
        this.activity = activity;
        setupWindow();
        setupViews();
    }

    /** Builds the dialog's window: the subclass calls initDialog with its layout. */
    protected abstract void setupWindow();

    /** Finds the web view and makes the JS bridge; subclasses add their own views after calling this. */
    protected void setupViews() {
        mWebBrowserJsEx = new WebBrowserJsEx();
        View view = findViewById(R.id.webview);
        if (view instanceof YFixedWebView) {
            mWebView = (YFixedWebView) view;
        }
    }

    @Override
    public void initDialog(Activity activity, View view, int layoutId, int type, boolean cancelOnTouchOutside) {
        super.initDialog(activity, view, layoutId, type, cancelOnTouchOutside);
        mAlertDilog = dialog;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /** Loads the page into the dialog's web view. */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }
}

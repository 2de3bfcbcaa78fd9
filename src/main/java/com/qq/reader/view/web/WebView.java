package com.qq.reader.view.web;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.component.offlinewebview.web.YFixedWebView;
import com.qq.reader.module.rookie.model.RookieItem;
import com.xx.reader.R;

/**
 * The new-user web popup of the read page: the rookie item's page in a dialog with a close
 * button. It is made only for an item that has a page.
 */
public class WebView extends BaseWebDialog {

    /** How long the page may load before the popup is shown anyway. */
    private static final long SHOW_DELAY = 300L;

    /** The popup for the item, or null when the item has no page. */
    public static WebView create(Activity activity, RookieItem item) {
        if (activity == null || activity.isFinishing() || item == null || TextUtils.isEmpty(item.url)) {
            return null;
        }
        return new WebView(activity);
    }

    private WebView(Activity activity) {
        super(activity);
    }

    @Override
    protected void setupWindow() {
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(activity);
        YFixedWebView webView = new YFixedWebView(activity);
        webView.setId(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (420 * density), Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(v -> dismiss());
        int size = (int) (40 * density);
        root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        initDialog(activity, root, 0, 0, false);
    }

    /**
     * Loads the item's page and shows the popup.
     *
     * @param handler   the page's handler; the popup is shown through it once the page had a
     *                  moment to load
     * @param immediate true to show at once
     */
    public void show(RookieItem item, Handler handler, boolean immediate) {
        if (item == null || TextUtils.isEmpty(item.url)) {
            return;
        }
        loadUrl(item.url);
        if (immediate || handler == null) {
            show();
        } else {
            handler.postDelayed(() -> show(), SHOW_DELAY);
        }
    }
}

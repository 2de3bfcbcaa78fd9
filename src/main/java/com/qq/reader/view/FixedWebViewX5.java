/*
 * Applies the same construction-time cookie and domain setup as FixedWebView, but always takes the
 * cookie map from CookiesManager, with no config switch or fixed fallback. Cookies are refreshed
 * before reload; loadUrlAsync is not overridden here.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import com.qq.reader.common.screenadaptation.ScreenAdaptationUtil;
import com.qq.reader.common.web.js.core.CookiesManager;
import com.qq.reader.component.offlinewebview.web.YFixedWebView;
import com.xx.reader.appconfig.ServerUrl;

public class FixedWebViewX5 extends YFixedWebView {
    public FixedWebViewX5(Context context) {
        super(context);
        init();
    }

    public FixedWebViewX5(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedWebViewX5(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The Activity is looked up directly or through a single ContextWrapper; any other context
     * leaves the screen unadapted.
     */
    private void adaptScreen() {
        if (getContext() instanceof Activity) {
            ScreenAdaptationUtil.applyStrategy(getContext(), (Activity) getContext());
        } else if (getContext() instanceof ContextWrapper  ) {
            ContextWrapper wrapper = (ContextWrapper) getContext();
            if (wrapper.getBaseContext() instanceof Activity) {
                Activity activity = (Activity) wrapper.getBaseContext();
                ScreenAdaptationUtil.applyStrategy(wrapper.getBaseContext(), activity);
            }
        }
    }

    private void init() {
        setupCookies();
        setDomains(ServerUrl.trustedDomains);
    }

    private void setupCookies() {
        // Each call replaces the whole map with a fresh one built by CookiesManager.
        setCookieMap(CookiesManager.buildCookieMap());
    }

    @Override
    public void reload() {
        setupCookies();
        super.reload();
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // This may run during base construction, so failures are only logged, and screen
        // adaptation is deferred by posting it to the view's queue.
        try {
            super.setOverScrollMode(overScrollMode);
            post(() -> adaptScreen());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

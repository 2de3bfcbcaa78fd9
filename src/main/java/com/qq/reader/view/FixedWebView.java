/*
 * Sets the cookie map and trusted domains at construction. It rebuilds the cookies before each
 * reload or async URL load so those requests carry current values. When Config enables the cookie
 * manager, the cookies come from it; otherwise they come from a fixed version, platform and
 * product map. Every change of over-scroll mode also schedules a screen-adaptation pass on the
 * hosting Activity.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.screenadaptation.ScreenAdaptationUtil;
import com.qq.reader.common.web.js.core.CookiesManager;
import com.qq.reader.component.offlinewebview.web.YFixedWebView;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.appconfig.Version;

import java.util.HashMap;

public class FixedWebView extends YFixedWebView {
    public FixedWebView(Context context) {
        super(context);
        init();
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The Activity is found either directly or one ContextWrapper level down; deeper wrapping or a
     * non-Activity base skips adaptation silently.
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
        if (!Config.isCookiesManagerEnabled()) {
            HashMap<String, String> cookieMap = new HashMap<>();
            // The fallback map is rebuilt on every call, so the version name is read afresh each
            // time.
            cookieMap.put("version", Version.getVersionName(ReaderApplication.getApplicationImp()));
            cookieMap.put("platform", "android");
            cookieMap.put("product", "xxReader");
            setCookieMap(cookieMap);
        } else {
            setCookieMap(CookiesManager.buildCookieMap());
        }
    }

    @Override
    public void reload() {
        // Cookies are rebuilt before delegating, so a reload uses the current map rather than the
        // one built at construction.
        setupCookies();
        super.reload();
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // The base View constructor calls this method, so it can run before this class is fully
        // set up; any Throwable is only logged, and adaptation is posted to run later on the
        // message queue.
        try {
            super.setOverScrollMode(overScrollMode);
            post(() -> adaptScreen());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUrlAsync(String url) {
        // Refreshing cookies here keeps async loads in step with reload.
        setupCookies();
        super.loadUrlAsync(url);
    }
}

/*
 * A full-screen web page whose title bar starts see-through and fades to a solid color once the
 * page scrolls past a fifth of the screen height. onCreate sets the default colors, sets up the
 * title icons and installs the scroll listener that animates between the two colors;
 * setTitleBarColor can replace both colors from a color string. While the title shadow is shown,
 * touches skip normal dispatch and go straight to the web view layout. Padding on that layout is
 * cleared on page start, on page finish and on immersion changes.
 */
package com.qq.reader.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;

import com.gyf.immersionbar.ImmersionBar;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.component.offlinewebview.web.YFixedWebView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.smtt.sdk.WebView;
import com.ixlefen.baseutil.YWCommonUtil;

public class WebBrowserForFullScreenContents extends WebBrowserForContents {
    /**
     * Powers of two, so they can combine as flags; setTitleIconMargin checks the values 1 and 4 as
     * literals.
     */
    public static final int MARGIN_BOTTOM = 8;
    public static final int MARGIN_LEFT = 1;
    public static final int MARGIN_MULTI = 16;
    public static final int MARGIN_NONE = 0;
    public static final int MARGIN_RIGHT = 4;
    public static final int MARGIN_TOP = 2;
    /**
     * Scroll offset in pixels at which the bar switches color, set in initScrollListener; with a
     * screen height of 2000 it is 400.
     */
    private int scrollThreshold;
    private float scrollThresholdRatio = 0.2f;
    private RelativeLayout webViewLayout;
    /**
     * Records which color the bar was last animated to, so an animation starts only when the
     * scroll offset crosses the threshold, not on every scroll event.
     */
    private boolean titleBarAtTop = true;
    /**
     * Defaults come from resources in onCreate; setTitleBarColor overwrites them, and the new
     * values are used at the next threshold crossing.
     */
    private int titleBarStartColor;
    private int titleBarEndColor;
    private boolean needDoGoBack = false;
    /**
     * When true, dispatchTouchEvent forwards every touch to webViewLayout; reload clears it.
     */
    boolean titleShadowShown = false;

    /**
     * Makes the icon a 36dp square with the transition background; the padding is 4 raw pixels,
     * not dp. Null layout params throw here, and initTitleIcons catches that.
     */
    private void setupTitleIcon(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = YWCommonUtil.dpToPx(36.0f);
        layoutParams.width = YWCommonUtil.dpToPx(36.0f);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(com.xx.reader.R.drawable.common_title_transition_bg);
        view.setPadding(4, 4, 4, 4);
    }

    /**
     * Only MarginLayoutParams are changed; values of i other than 1 and 4 re-apply the params
     * unchanged.
     */
    private void setTitleIconMargin(View view, int i) {
        if (!(view.getLayoutParams() == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (i == 1) {
                marginLayoutParams.leftMargin = YWCommonUtil.dpToPx(10.5f);
            } else if (i == 4) {
                marginLayoutParams.rightMargin = YWCommonUtil.dpToPx(10.5f);
            }
            view.setLayoutParams(marginLayoutParams);
        }
    }

    private void initScrollListener() {
        this.scrollThreshold = (int) (CommonConstant.screenHeight * this.scrollThresholdRatio);
        try {
            // Fade the title bar background in or out once the page scrolls past the threshold
            this.mWebPage.setOnScrollChangedListener(new YFixedWebView.OnScrollChangedCallback() {

                @Override
                public void onScrollChanged(WebView webView, int l, int t, int oldl, int oldt) {
                    // Uses t when it is nonzero, otherwise asks the web view for its offset, and 0
                    // if the web view is gone.
                    int compute = t != 0 ? t : WebBrowserForFullScreenContents.this.mWebPage != null ? WebBrowserForFullScreenContents.this.mWebPage.computeVerticalScrollOffset() : 0;
                    // With a threshold of 400, scrolling from 399 to 400 fades to the end color
                    // and sets mode 3, and going back to 399 fades to the start color and sets
                    // mode 2.
                    if (!WebBrowserForFullScreenContents.this.titleBarAtTop && compute < WebBrowserForFullScreenContents.this.scrollThreshold) {
                        WebBrowserForFullScreenContents.this.titleBarAtTop = true;
                        // Animates the background between the two stored colors over 500 ms,
                        // interpolating the ARGB channels.
                        ObjectAnimator duration = ObjectAnimator.ofObject(WebBrowserForFullScreenContents.this.titleBarLayout, "backgroundColor", new ArgbEvaluator(), Integer.valueOf(WebBrowserForFullScreenContents.this.titleBarEndColor), Integer.valueOf(WebBrowserForFullScreenContents.this.titleBarStartColor)).setDuration(500L);
                        duration.start();
                        WebBrowserForFullScreenContents.this.titleBar.setMode(2);
                    } else if (WebBrowserForFullScreenContents.this.titleBarAtTop && compute >= WebBrowserForFullScreenContents.this.scrollThreshold) {
                        WebBrowserForFullScreenContents.this.titleBarAtTop = false;
                        WebBrowserForFullScreenContents.this.titleBar.setMode(3);
                        ObjectAnimator duration2 = ObjectAnimator.ofObject(WebBrowserForFullScreenContents.this.titleBarLayout, "backgroundColor", new ArgbEvaluator(), Integer.valueOf(WebBrowserForFullScreenContents.this.titleBarStartColor), Integer.valueOf(WebBrowserForFullScreenContents.this.titleBarEndColor)).setDuration(500L);
                        duration2.start();
                    }
                }
            });
        } catch (Exception e2) {
            // If the listener cannot be installed, the bar keeps the start color with no
            // animation, and the right and extra icons lose their backgrounds.
            RelativeLayout relativeLayout = this.titleBarLayout;
            if (relativeLayout != null) {
                relativeLayout.setBackgroundColor(this.titleBarStartColor);
            }
            ImageView imageView = this.navLeftIcon;
            if (imageView != null) {
                imageView.setBackgroundResource(com.xx.reader.R.drawable.common_title_transition_bg);
            }
            ImageView imageView2 = this.navRightIcon;
            if (imageView2 != null) {
                imageView2.setBackgroundResource(0);
            }
            ImageView imageView3 = this.navExtraIcon;
            if (imageView3 != null) {
                imageView3.setBackgroundResource(0);
            }
        }
    }

    @Override
    protected void onPageStartLoad() {
        resetLayoutPadding();
    }

    @Override
    protected void onPageLoadFinished(WebView webView) {
        resetLayoutPadding();
    }

    @Override
    protected void onPageTitleReceived(String title) {
        super.onPageTitleReceived(title);
    }

    private void resetLayoutPadding() {
        // Applies only from API 19 up, and only once onCreate has found the layout.
        if (Build.VERSION.SDK_INT >= 19 && this.webViewLayout != null) {
            this.webViewLayout.setPadding(0, 0, 0, 0);
        }
    }

    private void initTitleIcons() {
        // An exception from any icon skips the remaining steps but does not reach onCreate.
        try {
            setupTitleIcon(this.navLeftIcon);
            setupTitleIcon(this.navRightIcon);
            setupTitleIcon(this.navExtraIcon);
            setTitleIconMargin(this.navLeftIcon, 1);
            setTitleIconMargin(this.navRightIcon, 4);
        } catch (Exception e2) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.titleShadowShown) {
            // A copy of the event goes to the layout, and true marks it consumed, so the base
            // activity never sees the touch.
            this.webViewLayout.dispatchTouchEvent(MotionEvent.obtain(motionEvent));
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean doGoBack() {
        // Returns the intent extra read in parseIntentExtras, which is false when the extra is
        // absent.
        return this.needDoGoBack;
    }

    @Override
    public void doGoBackNext() {
        JumpActivityUtil.goBackToMain(this, null, true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Extras and default colors are set before the base class's onCreate runs.
        parseIntentExtras();
        this.titleBarEndColor = getResources().getColor(com.xx.reader.R.color.skin_set_bookshelf_scroll_title_bar_end_color);
        this.titleBarStartColor = getResources().getColor(com.xx.reader.R.color.skin_set_bookshelf_scroll_title_bar_start_color);
        super.onCreate(bundle);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(com.xx.pay.R.id.webview_layout);
        this.webViewLayout = relativeLayout;
        // Without the title bar or the web view layout the activity closes before the icons and
        // scroll listener are set up.
        if (this.titleBarLayout == null || relativeLayout == null) {
            finish();
            return;
        }
        // The bar starts in mode 1; the scroll listener later switches it between modes 2 and 3.
        this.titleBar.setMode(1);
        initTitleIcons();
        initScrollListener();
        ImmersionBar.with(this).keyboardEnable(true).init();
    }

    @Override
    public void onImmerseModeSwitched() {
        super.onImmerseModeSwitched();
        resetLayoutPadding();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void reload() {
        // Clearing the shadow here also ends the touch forwarding in dispatchTouchEvent.
        setTitleShadow(false);
        super.reload();
    }

    private void parseIntentExtras() {
        try {
            if (!(getIntent() == null || getIntent().getExtras() == null)) {
                // Any Throwable while reading extras is logged at warning level, and needDoGoBack
                // keeps false.
                this.needDoGoBack = getIntent().getExtras().getBoolean("com.xx.reader.need_do_goback", false);
            }
        } catch (Throwable th) {
            Logger.w("WebBrowserForFullScreenContents", th.getMessage());
        }
    }

    @Override
    public void setTitleBarColor(String colorText) {
        // Null or empty input leaves both colors unchanged.
        if (!TextUtils.isEmpty(colorText)) {
            // The start color is the same color with zero alpha
            StringBuilder sb = new StringBuilder(colorText);
            if (colorText.startsWith("#")) {
                // Example: "#123456" gives a start of "#00123456" (fully transparent) and an end
                // of "#123456".
                sb.insert(1, "00");
                this.titleBarStartColor = Color.parseColor(sb.toString());
                this.titleBarEndColor = Color.parseColor(colorText);
                return;
            }
            // Example: "123456" gives a start of "#00123456" and an end of "#123456".
            sb.insert(0, "#00");
            this.titleBarStartColor = Color.parseColor(sb.toString());
            this.titleBarEndColor = Color.parseColor("#" + colorText);
        }
    }

    @Override
    public void setTitleColor(String colorText) {
        // Falls back to the gray900 resource for null or empty input; the color is accepted with
        // or without a leading '#' and is applied at once through applyStyle.
        int color = getResources().getColor(com.xx.pay.R.color.common_color_gray900);
        if (!TextUtils.isEmpty(colorText) && !colorText.startsWith("#")) {
            color = Color.parseColor("#" + colorText);
        } else if (!TextUtils.isEmpty(colorText)) {
            color = Color.parseColor(colorText);
        }
        this.titleBar.setUseJsColor(color);
        this.titleBar.applyStyle();
    }

    public void setTitleShadow(boolean shown) {
        // The flag and the title bar shadow are always set together.
        this.titleShadowShown = shown;
        this.titleBar.setShadowEnabled(shown);
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the base handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int i) {
        // Shows the progress dialog through ProgressDialogHelper using the given string resource.
        ProgressDialogHelper.show(this, i);
    }
}

/*
 * Restyles a web page's title bar. Callers register the bar layout and its child views by string
 * key, then pick a mode, and applyStyle dispatches to a private routine that sets the background,
 * text colours, icon images and icon backgrounds for that mode. Registered views are kept as
 * fields, and each routine skips any that are still null. JS colours are only stored by
 * setUseJsColor and setJsTitleBarColor and take effect on the next setMode or applyStyle call, so
 * they must be set before the mode is applied. setShadowEnabled lays a colour filter over the
 * icons on top of whatever the current mode drew.
 */
package com.qq.reader.activity.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.common.utils.ChangeDrawableColorHelper;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;
import com.xx.pay.R;

public class WebBrowserTitleBarHelper {
    /**
     * titleBar 中图片是原色（黑色）
     */
    public static final int MODE_NORMAL = 3;
    /**
     * titleBar 中图片是白色
     */
    public static final int MODE_TRANSPARENT = 1;
    /**
     * titleBar 中图片是中性色
     */
    public static final int MODE_NEUTRAL = 0;
    /**
     * titleBar 中图片是白色，图标带过渡背景
     */
    public static final int MODE_IMMERSIVE = 2;
    /**
     * 使用 js 回调的颜色作为文字颜色，所有 icon 都使用 js 颜色
     */
    public static final int MODE_JS_CALLBACK = 4;
    /**
     * 使用 js 回调的颜色作为 titleBar 颜色
     */
    public static final int MODE_JS_TITLEBAR_COLOR = 5;

    private static final String TAG = "WebBrowserTitleBarHelper";
    /**
     * These five keys are the only values registerView and unRegisterView accept; any other key
     * just logs a warning and changes nothing.
     */
    private static final String TITLE_TEXT = "text";
    private static final String TITLE_BACK = "backIcon";
    private static final String TITLE_COLLECT = "collectIcon";
    private static final String TITLE_CHECK_NET = "checkNetIcon";
    private static final String TITLE_SHARE = "shareIcon";
    private CustomTypeFaceTextView titleText;

    private RelativeLayout titleBarLayout;


    protected ImageView backIcon;
    private ImageView shareIcon;
    private ImageView collectIcon;
    // 当前样式，取值见 MODE_* 常量
    private int mode = MODE_NEUTRAL;
    private Context context = null;
    /**
     * Once setUseJsColor turns this on, nothing in this class turns it off; while it is true,
     * MODE_NORMAL recolours with jsTextColor instead of the keep_gray900 palette.
     */
    private boolean useJsColor = false;
    /**
     * Defaults to 0, and setShadowEnabled(false) treats exactly 0 as "no JS colour" and falls back
     * to keep_gray0.
     */
    private int jsTextColor;
    private int jsTitleBarColor;
    /**
     * A Button rather than an ImageView, so the styling routines only change its text colour.
     */
    private Button checkNetIcon;
    /**
     * Set through setExtraIcon, not registerView; only applyTransitionBackground and
     * clearBackgrounds touch it, so it never gets an image or a tint here.
     */
    private ImageView extraIcon;

    public WebBrowserTitleBarHelper(Context mContext) {
        context = mContext;
    }

    /**
     * Shared by MODE_TRANSPARENT. Hides the title and switches the icons to white variants, but
     * leaves icon backgrounds as they were. Only applyDarkStyle makes the title visible again.
     */
    private void applyTransparentStyle() {
        int textColor = ContextCompat.getColor(context, R.color.keep_gray0);
        if (titleBarLayout != null) {
            // An alpha of 00 makes the whole bar background fully transparent, so the page shows
            // through.
            titleBarLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        if (titleText != null && titleText.getVisibility() == View.VISIBLE) {
            titleText.setVisibility(View.GONE);
        }
        if (backIcon != null) {
            backIcon.setImageResource(R.drawable.titlebar_icon_back_press_white);
        }
        if (collectIcon != null) {
            collectIcon.setImageResource(com.xx.reader.R.drawable.icon_toolbar_collect_white);
        }
        if (shareIcon != null) {
            // The share icon is tinted from the drawable it already holds rather than reloaded
            // from a resource, and only the first drawable of the returned array is used.
            Drawable[] drawables = ColorDrawableUtils.tintDrawables(textColor, shareIcon.getDrawable());
            shareIcon.setImageDrawable(drawables[0]);
        }
    }

    /**
     * Used by MODE_NORMAL. It first restores a title hidden by the transparent or immersive
     * styles; when a JS colour is set it hands the whole recolouring to applyJsTextColor and skips
     * the default icons.
     */
    private void applyDarkStyle() {
        if (titleText != null && titleText.getVisibility() == View.GONE) {
            titleText.setVisibility(View.VISIBLE);
        }
        if (useJsColor) {
            applyJsTextColor();
        } else {
            int textColor = ContextCompat.getColor(context, R.color.keep_gray900);
            if (backIcon != null) {
                backIcon.setImageResource(R.drawable.titlebar_icon_back);
            }
            if (titleText != null) {
                titleText.setTextColor(textColor);
            }
            if (checkNetIcon != null) {
                checkNetIcon.setTextColor(textColor);
            }
            if (collectIcon != null) {
                collectIcon.setImageResource(com.xx.reader.R.drawable.icon_toolbar_collect);
            }
            if (shareIcon != null) {
                Drawable[] drawables = ColorDrawableUtils.tintDrawables(textColor, shareIcon.getDrawable());
                shareIcon.setImageDrawable(drawables[0]);
            }
        }
    }

    /**
     * Only MODE_IMMERSIVE adds these backgrounds, and only MODE_NORMAL removes them through
     * clearBackgrounds. Switching from immersive to the transparent, neutral or JS modes therefore
     * keeps the transition backgrounds.
     */
    private void applyTransitionBackground() {
        if (backIcon != null) {
            backIcon.setBackgroundResource(com.xx.reader.R.drawable.common_title_transition_bg);
        }
        if (collectIcon != null) {
            collectIcon.setBackgroundResource(com.xx.reader.R.drawable.common_title_transition_bg);
        }
        if (shareIcon != null) {
            shareIcon.setBackgroundResource(com.xx.reader.R.drawable.common_title_transition_bg);
        }
        if (extraIcon != null) {
            extraIcon.setBackgroundResource(com.xx.reader.R.drawable.common_title_transition_bg);
        }
    }

    private void clearBackgrounds() {
        if (backIcon != null) {
            // A resource id of 0 removes the view's background entirely.
            backIcon.setBackgroundResource(0);
        }
        if (collectIcon != null) {
            collectIcon.setBackgroundResource(0);
        }
        if (shareIcon != null) {
            shareIcon.setBackgroundResource(0);
        }
        if (extraIcon != null) {
            extraIcon.setBackgroundResource(0);
        }
    }

    /**
     * Same icon and title treatment as the transparent style, but it leaves the bar layout's
     * background untouched; applyStyle then adds the transition backgrounds behind the icons.
     */
    private void applyImmersiveStyle() {
        int textColor = ContextCompat.getColor(context, R.color.keep_gray0);
        if (titleText != null && titleText.getVisibility() == View.VISIBLE) {
            titleText.setVisibility(View.GONE);
        }
        if (backIcon != null) {
            backIcon.setImageResource(R.drawable.titlebar_icon_back_press_white);
        }
        if (collectIcon != null) {
            collectIcon.setImageResource(com.xx.reader.R.drawable.icon_toolbar_collect_white);
        }
        if (shareIcon != null) {
            Drawable[] drawables = ColorDrawableUtils.tintDrawables(textColor, shareIcon.getDrawable());
            shareIcon.setImageDrawable(drawables[0]);
        }
    }

    private void applyJsTitleBarColor() {
        // Does nothing once hideTitleBar has set the bar to GONE, so a JS bar colour set after
        // hiding never shows.
        if (titleBarLayout != null && titleBarLayout.getVisibility() == View.VISIBLE) {
            titleBarLayout.setBackgroundColor(this.jsTitleBarColor);
        }
    }

    /**
     * Back and collect start from their white resources and are tinted to jsTextColor, so any
     * colour works on them. The share icon is retinted in place from its current drawable.
     */
    private void applyJsTextColor() {
        if (titleText != null) {
            titleText.setTextColor(this.jsTextColor);
        }
        if (checkNetIcon != null) {
            checkNetIcon.setTextColor(this.jsTextColor);
        }
        if (backIcon != null) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.titlebar_icon_back_press_white);
            Drawable tintDrawable = ChangeDrawableColorHelper.tintDrawable(drawable, this.jsTextColor);
            backIcon.setImageDrawable(tintDrawable);
        }
        if (collectIcon != null) {
            Drawable drawable = context.getResources().getDrawable(com.xx.reader.R.drawable.icon_toolbar_collect_white);
            Drawable tintDrawable = ChangeDrawableColorHelper.tintDrawable(drawable, this.jsTextColor);
            collectIcon.setImageDrawable(tintDrawable);
        }
        if (shareIcon != null) {
            Drawable[] drawables = ColorDrawableUtils.tintDrawables(this.jsTextColor, shareIcon.getDrawable());
            shareIcon.setImageDrawable(drawables[0]);
        }
    }

    /**
     * Used by MODE_NEUTRAL and the initial mode. It does not change title visibility, so a title
     * hidden by the transparent or immersive styles stays hidden.
     */
    private void applyNeutralStyle() {
        int textColor = ContextCompat.getColor(context, R.color.neutral_content);
        if (titleBarLayout != null) {
            titleBarLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.skin_neutral_background));
        }
        if (titleText != null) {
            titleText.setTextColor(ContextCompat.getColor(context, R.color.neutral_content));
        }
        if (backIcon != null) {
            backIcon.setImageResource(R.drawable.ic_common_titlebar_back_24dp);
        }
        if (collectIcon != null) {
            collectIcon.setImageResource(com.xx.reader.R.drawable.icon_toolbar_collect);
        }
        if (shareIcon != null) {
            Drawable[] drawables = ColorDrawableUtils.tintDrawables(textColor, shareIcon.getDrawable());
            shareIcon.setImageDrawable(drawables[0]);
        }
    }

    /**
     * @param mode 取值为
     *             {@link WebBrowserTitleBarHelper#MODE_NORMAL}、{@link WebBrowserTitleBarHelper#MODE_TRANSPARENT}
     *             、{@link WebBrowserTitleBarHelper#MODE_NEUTRAL}、{@link WebBrowserTitleBarHelper#MODE_IMMERSIVE}
     *             、{@link WebBrowserTitleBarHelper#MODE_JS_CALLBACK}、{@link WebBrowserTitleBarHelper#MODE_JS_TITLEBAR_COLOR}
     */
    public void setMode(int mode) {
        // The mode is stored and applied immediately. Views registered after this call stay
        // unstyled until setMode or applyStyle runs again.
        this.mode = mode;
        applyStyle();
    }


    public void setExtraIcon(ImageView extraIcon) {
        this.extraIcon = extraIcon;
    }

    /**
     * Modes outside the six constants match no case and change nothing. MODE_JS_CALLBACK and
     * MODE_JS_TITLEBAR_COLOR only recolour; they do not reset backgrounds or the title's
     * visibility.
     */
    public void applyStyle() {
        switch (mode) {
            case MODE_TRANSPARENT:
                applyTransparentStyle();
                break;
            case MODE_IMMERSIVE:
                applyImmersiveStyle();
                applyTransitionBackground();
                break;
            case MODE_NORMAL:
                applyDarkStyle();
                clearBackgrounds();
                break;
            case MODE_NEUTRAL:
                applyNeutralStyle();
                break;
            case MODE_JS_CALLBACK:
                applyJsTextColor();
                break;
            case MODE_JS_TITLEBAR_COLOR:
                applyJsTitleBarColor();
        }
    }

    /**
     * The cast is chosen by key: "text" needs a CustomTypeFaceTextView, "checkNetIcon" a Button,
     * and the others an ImageView; a mismatch throws ClassCastException. A null view or empty key
     * only logs, and the fields stay as they were. Registering a key again replaces the earlier
     * view, and returning this lets calls be chained.
     */
    public WebBrowserTitleBarHelper registerView(View view, String viewType) {
        if (view == null || TextUtils.isEmpty(viewType)) {
            Logger.e(TAG, "register view error!");
        } else {
            switch (viewType) {
                case TITLE_TEXT:
                    titleText = (CustomTypeFaceTextView) view;
                    break;
                case TITLE_BACK:
                    backIcon = (ImageView) view;
                    break;
                case TITLE_COLLECT:
                    collectIcon = (ImageView) view;
                    break;
                case TITLE_SHARE:
                    shareIcon = (ImageView) view;
                    break;
                case TITLE_CHECK_NET:
                    checkNetIcon = (Button) view;
                    break;
                default:
                    Logger.w(TAG, "register view type error!");
            }
        }
        return this;
    }

    /**
     * Unlike registerView, the layout is assigned even after the error log, so passing null clears
     * a previously registered bar. viewType is only checked for emptiness, never matched.
     */
    public WebBrowserTitleBarHelper registerTitleBar(RelativeLayout titleBar, String viewType) {
        if (titleBar == null || TextUtils.isEmpty(viewType)) {
            Logger.e(TAG, "register view error!");
        }
        titleBarLayout = titleBar;
        return this;
    }

    /**
     * When enabled, back and collect get a LightingColorFilter that multiplies their pixels by
     * title_shadow with nothing added. Share gets SRC_IN, which paints its visible pixels in
     * title_shadow. When disabled, the filters are removed and the share drawable is retinted to
     * jsTextColor, or to keep_gray0 when jsTextColor is 0.
     */
    public void setShadowEnabled(boolean enabled) {
        if (enabled) {
            if (backIcon != null) {
                backIcon.setColorFilter(new LightingColorFilter(this.context.getResources().getColor(com.xx.reader.R.color.title_shadow), 0));
            }
            if (collectIcon != null) {
                collectIcon.setColorFilter(new LightingColorFilter(this.context.getResources().getColor(com.xx.reader.R.color.title_shadow), 0));
            }
            if (shareIcon != null) {
                shareIcon.setColorFilter(new PorterDuffColorFilter(this.context.getResources().getColor(com.xx.reader.R.color.title_shadow), PorterDuff.Mode.SRC_IN));
            }
        } else {
            if (backIcon != null) {
                backIcon.clearColorFilter();
            }
            if (collectIcon != null) {
                collectIcon.clearColorFilter();
            }
            if (shareIcon != null) {
                shareIcon.clearColorFilter();
                int color = this.jsTextColor == 0 ? ContextCompat.getColor(this.context, R.color.keep_gray0) : this.jsTextColor;
                Drawable[] drawables = ColorDrawableUtils.tintDrawables(color, shareIcon.getDrawable());
                shareIcon.setImageDrawable(drawables[0]);
            }
        }
    }


    /**
     * This class only ever sets the bar to GONE; making it visible again is left to the caller.
     */
    public void hideTitleBar() {
        if (titleBarLayout != null) {
            titleBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the colour and sets the flag for good; the new colour appears on the next
     * applyStyle in MODE_NORMAL or MODE_JS_CALLBACK.
     */
    public void setUseJsColor(int textColor) {
        Logger.d("WebBrowserTitleBarHelper", "setUseJsColor trigger");
        this.useJsColor = true;
        this.jsTextColor = textColor;
    }

    /**
     * Stored only; it is read by MODE_JS_TITLEBAR_COLOR on the next applyStyle.
     */
    public void setJsTitleBarColor(int jsTitleBarColor) {
        Logger.d("WebBrowserTitleBarHelper", "setUseJsTitleBarColor trigger");
        this.jsTitleBarColor = jsTitleBarColor;
    }

    /**
     * Only drops the field so later styling skips that view; colours and images already applied to
     * it stay. The bar layout and extraIcon cannot be cleared through this method.
     */
    public void unRegisterView(String viewText) {
        if (TextUtils.isEmpty(viewText)) {
            Logger.e(TAG, "unRegister view error!");
            return;
        }
        //按照注册的view和enum来一一关联
        switch (viewText) {
            case TITLE_TEXT:
                titleText = null;
                break;
            case TITLE_BACK:
                backIcon = null;
                break;
            case TITLE_COLLECT:
                collectIcon = null;
                break;
            case TITLE_SHARE:
                shareIcon = null;
                break;
            case TITLE_CHECK_NET:
                checkNetIcon = null;
                break;
            default:
                Logger.w(TAG, "unRegister view type error!");
                break;
        }
    }


}

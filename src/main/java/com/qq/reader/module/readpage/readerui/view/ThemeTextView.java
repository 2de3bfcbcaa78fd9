package com.qq.reader.module.readpage.readerui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.qq.reader.module.readpage.readerui.theme.ReaderUiListener;
import com.qq.reader.module.readpage.readerui.theme.ThemeApplier;
import com.qq.reader.module.readpage.readerui.theme.ThemeAttrs;
import com.qq.reader.module.readpage.readerui.theme.ThemeManager;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.ixlefen.skinengine.SkinnableView;

/**
 * TextView whose colors follow the current theme.
 */
public class ThemeTextView extends HookTextView implements SkinnableView {

    /** Skin attrs with values. */
    private ThemeAttrs.ThemeAttrSet themeAttrs;

    private final ReaderUiListener themeListener = ((eventType, data) -> {
        // 1: theme changed
        if (eventType == 1) {
            onThemeChanged();
        }
    });

    public ThemeTextView(Context context) {
        this(context, null);
    }

    public ThemeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after the super constructor; attrs is null when built through the one-argument
        // constructor.
        initTheme(attrs);
    }

    private void initTheme(AttributeSet attrs) {
        themeAttrs = ThemeAttrs.obtain(getContext(), attrs);
        ThemeManager.getInstance().addListener(themeListener);
    }

    /**
     * Set text color which will change when skin changed.
     *
     * @param color The color of text; empty removes the text color attribute.
     */
    public void setTextThemeColor(String color) {
        // Uses alpha 1f when no alpha is given.
        setTextThemeColor(color, 1f);
    }

    public void setTextThemeColor(String color, float alpha) {
        if (TextUtils.isEmpty(color)) {
            // Key 0 is the slot these text color setters use; the background setters use key 2.
            themeAttrs.remove(0);
        } else {
            themeAttrs.put(0, 0,
                    new ThemeAttrs.ThemeColorSpec(color, alpha));
        }

        // Applied at once instead of waiting for the next attach or theme event.
        applyTheme();
    }

    /**
     * Set background color which will change when skin changed.
     *
     * @param color The color of background; empty removes the background color attribute.
     */
    public void setBgThemeColor(String color) {
        setBgThemeColor(color, 1f);
    }

    public void setBgThemeColor(String color, float alpha) {
        if (TextUtils.isEmpty(color)) {
            // Key 2 is the slot these background setters use; text color uses key 0.
            themeAttrs.remove(2);
        } else {
            themeAttrs.put(2, 0, new ThemeAttrs.ThemeColorSpec(color, alpha));
        }
        applyTheme();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTheme();
    }

    private void onThemeChanged() {
        applyTheme();
    }

    private void applyTheme() {
        try {
            // Errors are printed, not thrown, so a bad attribute cannot break attach, the setters
            // or the listener.
            ThemeApplier.apply(themeAttrs, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Text view that parses theme attributes at construction and applies them via
 * ThemeHelper.applyToTextView on every attach. Callers can swap the text or background color name
 * at runtime; each setter edits themeAttr and reapplies at once. An empty name clears that
 * attribute instead.
 */
package com.qq.reader.module.readerui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper;
import com.qq.reader.module.readerui.theme.ThemeHelper;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.ixlefen.skinengine.IThemeAble;

public class ThemeTextView extends HookTextView implements IThemeAble {

    private ThemeAttrHelper.ThemeAttr themeAttr;

    public ThemeTextView(Context context) {
        this(context, null);
    }

    public ThemeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThemeAttr(attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void initThemeAttr(@Nullable AttributeSet attrs) {
        themeAttr = ThemeAttrHelper.fromAttributes(getContext(), attrs);
    }

    private void applyTheme() {

        try {
            ThemeHelper.applyToTextView(themeAttr, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTheme();
    }


    public void setBgThemeColor(String bgThemeColor) {
        // Fraction 1f passes the full color into applyAlpha scaling.
        setBgThemeColor(bgThemeColor, 1f);
    }

    public void setTextThemeColor(String textThemeColor) {
        setTextThemeColor(textThemeColor, 1f);
    }

    public void setBgThemeColor(String bgThemeColor, float fraction) {
        // 属性 2：背景
        if (TextUtils.isEmpty(bgThemeColor)) {
            // Null or empty names clear the whole background entry rather than storing a blank
            // pair.
            themeAttr.removeSet(2);
        } else {
            // Replaces any earlier background color name together with its fraction.
            themeAttr.setPair(2, 0, new ThemeAttrHelper.ThemeAttrPair(bgThemeColor, fraction));
        }
        // Applied immediately, not just on the next attach, so the change shows on a view already
        // on screen.
        applyTheme();
    }

    public void setTextThemeColor(String textThemeColor, float fraction) {
        // 属性 0：文字颜色
        if (TextUtils.isEmpty(textThemeColor)) {
            // Null or empty names remove the text color entry entirely.
            themeAttr.removeSet(0);
        } else {
            themeAttr.setPair(0, 0, new ThemeAttrHelper.ThemeAttrPair(textThemeColor, fraction));
        }
        // Reapplied straight away, so the new text color takes effect without waiting for an
        // attach.
        applyTheme();
    }

}

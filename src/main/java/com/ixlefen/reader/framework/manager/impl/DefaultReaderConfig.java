/*
 * Supplies fixed default reader settings: equal margins on every side, a page count of two, page
 * turning enabled, debug and night mode off, and a default font and theme. Only two values read
 * the context: the scale, which comes from a dp conversion and is cached after the first call, and
 * the type area size, which comes from the real screen size.
 */
package com.ixlefen.reader.framework.manager.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.common.FontEntity;
import com.ixlefen.reader.framework.setting.FormatIndent;
import com.ixlefen.reader.framework.setting.IReaderConfig;
import com.ixlefen.reader.framework.style.LayoutMultiplier;
import com.ixlefen.reader.framework.style.Margins;
import com.ixlefen.reader.framework.style.TypeAreaSize;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.DPUtil;
import com.ixlefen.reader.framework.utils.DeviceUtil;

/**
 * 默认方法，方便集成方接入
 */
public class DefaultReaderConfig implements IReaderConfig {

    private final Context context;
    /**
     * Holds the scale once computed; zero means it has not been computed yet, so the conversion
     * runs on the first getScale call and the result is reused afterwards.
     */
    private float cachedTextSize;

    public DefaultReaderConfig(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Margins getMargins(int theme) {
        // The theme argument is ignored, so every theme gets the same margins on all four sides.
        return new Margins(24, 24, 24, 24);
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public float getScale() {
        if (cachedTextSize == 0) {
            cachedTextSize = DPUtil.dp2px(context, 20.0f);
        }
        return cachedTextSize;
    }

    @NonNull
    @Override
    public LayoutMultiplier getLayoutMultiplier() {
        return new LayoutMultiplier(1.7f, 2.2f, 1.2f, 3.2f, 1.2f);
    }

    @Override
    public boolean isPageTurnEnabled() {
        return true;
    }

    @NonNull
    @Override
    public TypeAreaSize getTypeAreaSize() {
        // Recomputed on every call from the device's real screen size, passing the array's first
        // and second entries to TypeAreaSize in that order.
        int[] sizes = DeviceUtil.getRealScreenSize(context);
        return new TypeAreaSize(sizes[0], sizes[1]);
    }

    @Override
    public int getPageCount() {
        return 2;
    }

    @Override
    public float getDensity() {
        // Derived from getScale and so shares its cached value; for example, if the conversion
        // yielded 40, this returns 60.
        return getScale() * 1.5f;
    }

    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public FormatIndent getFormatIndent() {
        return new FormatIndent();
    }

    @NonNull
    @Override
    public FontEntity getFontEntity() {
        // The typeface argument is null, so no font object is given here.
        return new FontEntity("DefaultFont", null, true);
    }

    @NonNull
    @Override
    public YWReaderTheme getTheme() {
        // The second colour and the background drawable use the same value, so the plain colour
        // and the drawable always match.
        return new YWReaderTheme("YWReaderDefault", 0xFF262626, 0xFFF6F6F6, new ColorDrawable(0xFFF6F6F6));
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public Typeface getTypeface(String name) {
        return null;
    }
}

/*
 * Holds one process-wide theme, created lazily by getInstance, which reads a typed-array resource
 * into a ThemeData snapshot of a background drawable and four named colors. Every color getter
 * funnels into getThemeColorScaled: it looks the name up in that snapshot, then scales it through
 * ColorDrawableUtils.applyAlpha. If loading throws, themeData stays null. Color lookups then fall
 * back to keep_gray810, and getThemeDrawable returns null. Receivers are handed to an
 * EventReceiver helper typed on ThemeData.
 */
package com.qq.reader.module.readerui.theme;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.mission.MissionManager;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.Utility;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public final class ThemeManager implements IThemeColorPicker {

    /**
     * 主题id
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThemeId {

    }

    /**
     * 主题配色列表
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThemeColor {
    }

    private final EventReceiver.ReceiverHelper<ThemeData> receiverHelper = new EventReceiver.ReceiverHelper<>();

    /**
     * Doubles as the resource id passed to obtainTypedArray, so it must be assigned before that
     * call.
     */
    private int themeId;
    /**
     * Null when the constructor's load threw, which is why every reader checks it first.
     */
    private ThemeData themeData;

    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully constructed
     * manager.
     */
    private static volatile ThemeManager instance;

    private ThemeManager() {
        this.themeId = 0;
        try {
            TypedArray typedArray = ReaderApplication.getApplicationImp().getResources().obtainTypedArray(themeId);
            themeData = new ThemeData(typedArray);
            // Recycled only after ThemeData has copied every value it needs, since a recycled
            // TypedArray must not be read again.
            typedArray.recycle();
        } catch (Exception e) {
            // Any failure here, such as a missing resource or a bad entry, leaves themeData null
            // rather than failing getInstance.
            e.printStackTrace();
        }
    }

    public static ThemeManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (MissionManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 调用{@link #getThemeColorScaled}获取主题色，以适配Drawable的ColorFilter
     *
     * @param wrappedColor 含有主题色名和设定{@link ColorDrawableUtils#applyAlpha}倍数的{@link ThemeAttrHelper.ThemeAttrPair}
     *                     对象
     * @return 颜色值
     */
    public int getThemeColorForPair(@NonNull ThemeAttrHelper.ThemeAttrPair wrappedColor) {
        return getThemeColorScaled(wrappedColor.colorName, wrappedColor.fraction);
    }

    /**
     * @param colorName 颜色名称
     * @return 计算ColorFilter的颜色值
     */
    public int getThemeColor(final String colorName) {
        return getThemeColorScaled(colorName, 1f);
    }

    /**
     * 主要用于适配Drawable的ColorFilter用以改色的颜色值
     *
     * @param colorName 颜色名称
     * @param fraction  传给{@link ColorDrawableUtils#applyAlpha(int, float)}的倍数
     * @return 计算ColorFilter的颜色值
     */
    public int getThemeColorScaled(final String colorName, final float fraction) {
        // Unknown or null names never reach the gray fallback; ThemeData.getColor maps them to
        // primaryColor.
        int color = themeData != null ? themeData.getColor(colorName)
                : ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.keep_gray810);
        return ColorDrawableUtils.applyAlpha(color, fraction);
    }

    @ThemeId
    public int getThemeId() {
        return themeId;
    }

    public Drawable getThemeDrawable() {
        return themeData != null ? themeData.drawable : null;
    }

    public void registerReceiver(@Nullable ThemeEventReceiver receiver) {
        receiverHelper.addReceiver(receiver);
    }

    /**
     * Index layout of the typed array: 0 is the background drawable, 1 primary, 2 secondary, 3
     * layer background and 4 highlight.
     */
    public final static class ThemeData {

        private final HashMap<String, Integer> colorMap = new HashMap<>(4);

        public final Drawable drawable;

        @ColorInt
        public final int drawableColor;     //主题背景图对应的颜色

        @ColorInt
        public final int primaryColor;

        @ColorInt
        public final int secondaryColor;

        @ColorInt
        public final int layerBgColor;

        @ColorInt
        public final int highlightColor;

        @SuppressLint("ResourceType")
        public ThemeData(@NonNull TypedArray typedArray) {
            drawable = typedArray.getDrawable(0);
            drawableColor = Utility.getDrawableColor(drawable);
            // Each color falls back to a fixed color resource when its index is undefined in the
            // array.
            primaryColor = typedArray.getColor(1, ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.keep_gray810));
            secondaryColor = typedArray.getColor(2, ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.keep_gray810));
            layerBgColor = typedArray.getColor(3, ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.keep_gray50));
            highlightColor = typedArray.getColor(4, ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.keep_blue500));
            // Runs last because it reads the final color fields assigned just above.
            initColorMap();
        }

        private void initColorMap() {
            colorMap.put("THEME_COLOR_PRIMARY", primaryColor);
            colorMap.put("THEME_COLOR_SECONDARY", secondaryColor);
            colorMap.put("THEME_COLOR_LAYER_BG", layerBgColor);
            colorMap.put("THEME_COLOR_HIGHLIGHT", highlightColor);
        }

        public int getColor(String colorName) {
            // Checking first avoids unboxing a null Integer; a null or unlisted name such as
            // "THEME_COLOR_TEXT" returns primaryColor.
            if (colorMap.containsKey(colorName)) {
                return colorMap.get(colorName);
            }
            return primaryColor;
        }

    }
}

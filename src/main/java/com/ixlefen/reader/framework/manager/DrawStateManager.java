/*
 * Holds the paint state used to lay out and draw reader pages: the text and title paints, the
 * theme colour, text size, typeface and traditional-script encoder, all taken from a ReaderSetting
 * and ReaderStyle. initialize must run before most other calls, because nearly every getter and
 * setLineSettings read readerStyle or readerSetting. setLineSettings turns a list of per-line-type
 * settings into fresh drawer, break-parameter and click-interceptor maps, and publishes them in
 * one ReadPageLayoutPaintParams snapshot. Size and typeface changes go through InnerPaint's raw
 * setters, and can first copy the paints so objects that already hold a paint keep its old state.
 */
package com.ixlefen.reader.framework.manager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.ixlefen.reader.engine.layout.LayoutSetting;
import com.ixlefen.reader.framework.config.ReaderSetting;
import com.ixlefen.reader.framework.constants.YWReaderConstants;
import com.ixlefen.reader.framework.controller.event.IReadPageTouchManager;
import com.ixlefen.reader.framework.controller.event.impl.AbsLineClickInterceptor;
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams;
import com.ixlefen.reader.framework.setting.FormatIndent;
import com.ixlefen.reader.framework.setting.NoDuplicateSettingList;
import com.ixlefen.reader.framework.setting.ReadLineInfoSetting;
import com.ixlefen.reader.framework.style.Margins;
import com.ixlefen.reader.framework.style.ReaderStyle;
import com.ixlefen.reader.framework.style.TypePageRect;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.DPUtil;
import com.ixlefen.reader.framework.utils.encode.Big5Encode;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.txt.draw.textline.linedraw.ILineDrawer;
import format.txt.draw.textline.linedraw.LineTextDrawer;
import format.txt.draw.textline.linedraw.LineTitleDrawer;
import format.txt.layout.LineBreakParams;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 绘制所需要的状态
 **/
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DrawStateManager {

    private ReaderSetting readerSetting;
    private ReaderStyle readerStyle;

    private YWReaderTheme theme;
    private float textSize;
    private float lineSpacing;
    private Typeface typeface;

    /**
     * 标题画笔
     **/
    private InnerPaint titlePaint = new InnerPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 内容画笔
     **/
    private InnerPaint textPaint = new InnerPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 繁简转换
     **/
    private Big5Encode big5Encoder;
    private int encodeMode = 0;

    private Map<Integer, LineBreakParams> lineBreakParams = new HashMap<>();

    private Map<Integer, ILineDrawer> lineDrawers = new HashMap<>();

    private Map<Integer, AbsLineClickInterceptor> lineClickInterceptors = new HashMap<>();

    /**
     * Built during field initialisation while readerStyle is still null, so getVisibleHeight takes
     * its 1920dp fallback; the change count is 0 and the cache key is empty. Being volatile, a
     * replacement from setLineSettings is seen by other threads reading getLayoutPaintParams.
     */
    private volatile ReadPageLayoutPaintParams layoutPaintParams = new ReadPageLayoutPaintParams(lineBreakParams, lineDrawers, 0, "", getVisibleHeight());

    private IReadPageTouchManager touchManager;

    private Context context;

    public DrawStateManager() {
        titlePaint.setFakeBoldText(true);
    }

    private void applySettingList(@NotNull NoDuplicateSettingList<ReadLineInfoSetting> settingList) {
        // The old interceptors must be removed from the touch manager before updateLineSettings
        // replaces the map. Otherwise nothing would still refer to them, and they would stay
        // attached.
        registerClickInterceptors(lineClickInterceptors);
        updateLineSettings(settingList);
    }

    /**
     * 解绑点击监听
     *
     * @param settings
     */
    private void registerClickInterceptors(Map<Integer, AbsLineClickInterceptor> settings) {
        // Removes every non-null interceptor in the given map from the current touch manager. It
        // does nothing when no touch manager is set.
        if (touchManager != null) {
            for (Map.Entry<Integer, AbsLineClickInterceptor> entry : settings.entrySet()) {
                AbsLineClickInterceptor value = entry.getValue();
                if (value != null) {
                    touchManager.removeInterceptor(value);
                }
            }
        }
    }

    public void setLineSettings(NoDuplicateSettingList<ReadLineInfoSetting> lineSettings) {
        applySettingList(lineSettings);
        // Requires initialize to have run, since readerStyle is dereferenced here. The snapshot
        // captures the new maps together with the style's change count and cache key.
        this.layoutPaintParams = new ReadPageLayoutPaintParams(lineBreakParams, lineDrawers, readerStyle.getChangeCounter().get(), readerStyle.getCacheKey(), getVisibleHeight());
    }

    private void resetPaints() {
        // The TextPaint copy constructor creates new objects, so drawers made earlier by
        // createTextLineSetting or createTitleLineSetting keep the old paints. Only later
        // getTextPaint and getTitlePaint callers see the changes that follow.
        textPaint = new InnerPaint(textPaint);
        titlePaint = new InnerPaint(titlePaint);
    }

    public void removeTouchManager(IReadPageTouchManager touchManager) {
        if (this.touchManager == touchManager) {
            this.touchManager = null;
        }
    }

    public void setTheme(@NonNull YWReaderTheme theme) {
        this.theme = theme;
        // Colours the current paint objects in place without copying them, so any holder of these
        // paints sees the new text colour.
        textPaint.setColor(theme.getTextColor());
        titlePaint.setColor(this.theme.getTextColor());
    }

    public void setTextSize2(final float textSize) {
        applyTextSize(textSize, true);
    }

    public void setTypeface2(Typeface typeface) {
        applyTypeface(typeface, true);
    }

    public void setTouchManager(IReadPageTouchManager touchManager) {
        this.touchManager = touchManager;
    }

    /**
     * Line type 1 pairs the break parameters with a drawer over the current text paint and has no
     * click interceptor. Type 2 in createTitleLineSetting has neither break parameters nor an
     * interceptor.
     */
    public ReadLineInfoSetting createTextLineSetting() {
        LineBreakParams params = createLineBreakParams();
        return new ReadLineInfoSetting(1, params, new LineTextDrawer(getTextPaint()), null);
    }

    public ReadLineInfoSetting createTitleLineSetting() {
        return new ReadLineInfoSetting(2, null, new LineTitleDrawer(getTitlePaint()), null);
    }


    private LineBreakParams createLineBreakParams() {
        LineBreakParams breakParams = new LineBreakParams(getTextPaint(),
                readerStyle.getTypeAreaSize().getWidth(),
                readerStyle.getTypeAreaSize().getHeight());
        Logger.info("BreakParameter", "lineSpacingMultiplier:" + LayoutSetting.lineSpacingScale + " ");

        Margins margins = readerStyle.getMargins();

        breakParams.setStartOffset(margins.getLeftMargin());
        breakParams.setPageIndex(margins.getTopMargin());
        breakParams.setEndOffset(margins.getRightMargin());
        breakParams.setFlags(margins.getBottomMargin());
        // The title paint's text size is passed as extra spacing, so the title size must be set by
        // applyTextSize before this runs.
        breakParams.setExtraSpacing(getTitlePaint().getTextSize());
        //缩进
        FormatIndent indent = readerStyle.getFormatIndent();
        // Only indent type 1 enables indentation, with offsets ordered as [indentStart,
        // indentEnd]; any other type leaves the offsets and enabled flag as the constructor set
        // them.
        if (indent.indentType == 1) {
            Integer[] offsets = new Integer[2];
            offsets[0] = indent.indentStart;
            breakParams.setEnabled(true);
            offsets[1] = indent.indentEnd;
            breakParams.setOffsets(offsets);
        }
        return breakParams;
    }

    /**
     * 计算某些参数
     */
    private void applyTextSize(float textSize, boolean forceUpdate) {
        if (forceUpdate) {
            resetPaints();
        }
        this.textSize = textSize;
        // Line spacing is derived from textPaint, so the size must be set first. The title size
        // always comes from readerStyle, whatever value is passed in.
        textPaint.setRawTextSize(this.textSize);
        lineSpacing = LayoutSetting.getLineHeight(textPaint);
        titlePaint.setRawTextSize(readerStyle.getTitleFontSize());
    }

    /**
     * 计算某些参数
     */
    private void applyTypeface(Typeface typeface, boolean forceUpdate) {
        // The same typeface goes to both paints. When forceUpdate is true, it is applied to the
        // fresh copies made by resetPaints.
        this.typeface = typeface;
        if (forceUpdate) {
            resetPaints();
        }
        textPaint.setRawTypeface(this.typeface);
        titlePaint.setRawTypeface(this.typeface);
    }

    /**
     * 更新画行的信息
     *
     * @param settingList
     */
    private void updateLineSettings(@NotNull NoDuplicateSettingList<ReadLineInfoSetting> settingList) {
        // New maps are created rather than cleared, so a layoutPaintParams snapshot built earlier
        // keeps its own maps. Null drawers, break params and interceptors are still stored under
        // their line type.
        lineDrawers = new HashMap<>();
        lineBreakParams = new HashMap<>();
        lineClickInterceptors = new HashMap<>();
        for (ReadLineInfoSetting setting : settingList) {
            int lineType = setting.getLineType();
            ILineDrawer drawer = setting.getDrawer();
            // HashMap.put keeps only the last setting for a line type if the list holds two with
            // the same type.
            lineDrawers.put(lineType, drawer);
            LineBreakParams breakParams = setting.getBreakParams();
            lineBreakParams.put(lineType, breakParams);
            AbsLineClickInterceptor clickInterceptor = setting.getClickInterceptor();
            lineClickInterceptors.put(lineType, clickInterceptor);
            // Interceptors are attached only if a touch manager is already set; setTouchManager
            // alone does not attach existing ones.
            if (touchManager != null) {
                if (clickInterceptor != null) {
                    touchManager.addInterceptorWithPriority(clickInterceptor, true);
                }
            }
        }
    }

    public float getSettingFloat() {
        return readerSetting.getAutoReadSpeed();
    }

    public Big5Encode getBig5Encoder() {
        return big5Encoder;
    }

    @Deprecated
    public Map<Integer, LineBreakParams> getLineBreakParams() {
        // Returns the live map, which each setLineSettings call replaces, so a reference kept by a
        // caller goes stale.
        return lineBreakParams;
    }

    public float getTextSize2() {
        return textSize;
    }

    public ReadPageLayoutPaintParams getLayoutPaintParams() {
        return layoutPaintParams;
    }

    public Map<Integer, AbsLineClickInterceptor> getLineClickInterceptors() {
        return lineClickInterceptors;
    }

    public int getMarginTop() {
        return readerStyle.getMargins().getTopMargin();
    }

    public TextPaint getTitlePaint() {
        return titlePaint;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public ReaderSetting getReaderSetting() {
        return readerSetting;
    }

    public int getSettingInt() {
        return readerSetting.getEffectiveFlipMode();
    }

    public int getStyleCount() {
        return readerStyle.getChangeCounter().get();
    }

    public Drawable getThemeDrawable() {
        return theme.getBackgroundDrawable();
    }

    public int getThemeColor() {
        return theme.getBackgroundColor();
    }

    public int getPaddingLeft() {
        return readerStyle.getTypeAreaSize().getHeight();
    }

    public int getPaddingRight() {
        return readerStyle.getTypeAreaSize().getWidth();
    }

    public TypePageRect getPageRect() {
        return readerStyle.getTypePageRect();
    }

    public int getVisibleHeight() {
        // Before initialize, readerStyle is null and a fixed 1920dp height converted to pixels is
        // returned instead.
        if (readerStyle != null) {
            int tempHeight = readerStyle.getTypePageRect().getHeight();
            Logger.debug("DrawStateManager", "visible height right" + tempHeight);
            return tempHeight;
        } else {
            int dpToPx = DPUtil.dpToPx(1920.0F);
            Logger.debug("DrawStateManager", "visible height wrong" + dpToPx);
            return dpToPx;
        }
    }

    public int getPageHeight() {
        return readerStyle.getTypePageRect().getHeight();
    }

    public void initEncoder() {
        // 是否繁体
        encodeMode = readerSetting.getViewMode();
        // Any non-zero view mode creates the Big5 encoder, once, using the stored context.
        // Switching back to 0 keeps the existing encoder.
        if (encodeMode != 0) {
            if (big5Encoder == null) {
                big5Encoder = new Big5Encode(context);
            }
        }
    }

    /**
     * 初始化系统设置
     *
     * @param context
     * @param readerSetting
     * @param readerStyle
     */
    public void initialize(@NonNull Context context,
                           @NonNull ReaderSetting readerSetting
            , @NonNull ReaderStyle readerStyle) {
        // The fields are assigned first because applyTextSize reads readerStyle and initEncoder
        // reads readerSetting and context. forceUpdate is false here, so the paints are edited in
        // place.
        this.context = context;
        this.readerSetting = readerSetting;
        this.readerStyle = readerStyle;
        setTheme(readerStyle.getTheme());
        applyTextSize(readerStyle.getFontSize(), false);
        applyTypeface(readerStyle.getFontEntity().getTypeface(), false);
        initEncoder();
    }


    /**
     * Makes the public size, typeface and style setters log an error and do nothing, or throw when
     * monitoring is on. Size and typeface can then change only through the raw setters used inside
     * this class, and style cannot change through this class at all.
     */
    private static class InnerPaint extends TextPaint {
        public InnerPaint(int flags) {
            super(flags);
        }

        public InnerPaint(TextPaint textPaint) {
            super(textPaint);
        }

        public void setRawTextSize(float textSize) {
            super.setTextSize(textSize);
        }

        public Typeface setRawTypeface(Typeface typeface) {
            return super.setTypeface(typeface);
        }

        @Override
        public void setStyle(Paint.Style style) {
            Logger.error("DrawStateManager", "外部异常修改Style");
            if (YWReaderConstants.monitorEnabled) {
                throw new RuntimeException("外部禁止直接修改Style");
            }
        }

        @Override
        public void setTextSize(float textSize) {
            Logger.error("DrawStateManager", "外部异常修改TextSize");
            if (YWReaderConstants.monitorEnabled) {
                throw new RuntimeException("外部禁止直接修改TextSize");
            }
        }

        @Override
        public Typeface setTypeface(Typeface typeface) {
            Logger.error("DrawStateManager", "外部异常修改Typeface");
            if (YWReaderConstants.monitorEnabled) {
                throw new RuntimeException("外部禁止直接修改Typeface");
            }
            // With monitoring off the call is ignored, and the argument is returned even though
            // the paint keeps its previous typeface.
            return typeface;
        }
    }

}

/*
 * Feeds the layout engine's DefaultReaderConfig from the app's reader settings: scale, font,
 * margins, line multipliers, indent, theme and bitmaps. Several getters prefer the compat config
 * captured at construction and fall back to ReaderConfig or ReadSettingHolder. Page geometry comes
 * from LayoutParamsProvider. createLineBreakParams combines scale, area, getMargins, density and
 * indent into one LineBreakParams. Getters reread the settings on every call.
 */
package com.xx.reader.read.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.TextPaint
import com.bumptech.glide.Glide
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.cache.TypefaceCache
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.IReaderConfigCompat
import com.xx.reader.read.config.LineSpacing
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.read.config.applyThemeCompat
import com.xx.reader.read.ui.LayoutParamsProvider
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.common.FontEntity
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.manager.impl.DefaultReaderConfig
import com.ixlefen.reader.framework.setting.FormatIndent
import com.ixlefen.reader.framework.style.LayoutMultiplier
import com.ixlefen.reader.framework.style.Margins
import com.ixlefen.reader.framework.style.TypeAreaSize
import com.ixlefen.reader.framework.style.TypePageRect
import com.ixlefen.reader.framework.theme.YWReaderTheme
import format.txt.layout.LineBreakParams

class ReadConfigAdapter constructor(private var context: Context) : DefaultReaderConfig(context) {

    /**
     * Supplies the four margins and the layout width and height; it is built once from the
     * adapter's context.
     */
    val layoutParamsProvider = LayoutParamsProvider(context)

    /**
     * Page options the reader screen keeps in step with the flip mode: scrolling runs from right
     * to left while flip type 6 is in effect.
     */
    val pageSetting = PageSetting()

    class PageSetting {
        var isRightToLeftScroll = false
    }

    /**
     * Read once at construction, so a later change to ReaderModule.readerConfig does not reach
     * this instance. When it is null, the ReaderConfig or ReadSettingHolder fallbacks apply.
     */
    private var readerConfigCompat: IReaderConfigCompat? = ReaderModule.readerConfig

    companion object {
        const val TAG = "ReadConfigAdapter"
    }

    /**
     * A non-null compat textSize wins. Otherwise SIMULATE maps to 1, SIMPLE to 2, NONE to 0 and
     * SLIDE_UPDOWN to 6, which is the value for which getMargins drops the top and bottom margins.
     */
    override fun getPageCount(): Int {
        return readerConfigCompat?.textSize ?: when (ReaderConfig.flipMode) {
            FlipMode.SIMULATE -> 1
            FlipMode.SIMPLE -> 2
            FlipMode.NONE -> 0
            FlipMode.SLIDE_UPDOWN -> 6
        }
    }

    override fun isNightMode(): Boolean {
        return false
    }

    override fun isDebug(): Boolean {
        return false
    }

    fun createLineBreakParams(setting: ReaderSetting?): LineBreakParams {
        //添加排版参数。
        val paint = TextPaint()
        paint.textSize = scale
        val params = LineBreakParams(paint, typeAreaSize.width, typeAreaSize.height)
        Logger.i(TAG, "lineSpacingMultiplier:${LayoutSetting.lineSpacingScale} ")
        // With no setting and no compat textSize, pageCount serves as the flip mode, so
        // SLIDE_UPDOWN yields margins with zero top and bottom.
        val flipMode = setting?.getEffectiveFlipMode() ?: pageCount
        val (left, top, right, bottom) = getMargins(flipMode)
        params.startOffset = left
        params.pageIndex = top
        params.endOffset = right
        params.flags = bottom

        // 默认段间距为字体大小的1.3倍
        params.extraSpacing =
         density

        //段首缩进
        val formatIndent = formatIndent
        // Only indent type 1 switches the params' indent on and copies indentStart and indentEnd
        // into offsets; any other type leaves them untouched.
        if (formatIndent.indentType == 1) {
            params.isEnabled = true
            params.offsets = arrayOf(formatIndent.indentStart, formatIndent.indentEnd)
        }
        return params
    }


    /**
     * Turns margins into edge coordinates, with right and bottom set to the area size minus those
     * margins. For example, a 1080×1920 area with margins 40, 60, 40, 60 gives 40, 60, 1040, 1860.
     */
    private fun createTypePageRect(
        areaSize: TypeAreaSize,
        marginLeft: Int,
        marginTop: Int,
        marginRight: Int,
        marginBottom: Int
    ): TypePageRect {
        return TypePageRect(
            marginLeft,
            marginTop,
            areaSize.width - marginRight,
            areaSize.height - marginBottom
        )
    }

    /**
     * pageMargin from the compat config, or else ReaderConfig.fontSize, goes through
     * toDimensionInt, so the scale is always a whole number.
     */
    override fun getScale(): Float {
        return toDimensionInt(readerConfigCompat?.pageMargin ?: ReaderConfig.fontSize).toFloat()
    }

    override fun getTypeface(familyName: String?): Typeface {
        return Typeface.SANS_SERIF
    }

    /**
     * Index -1 selects system sans-serif and is the only case that passes true to FontEntity. Any
     * other index builds a key from the font service name, so "f" and 3 give "f3.ttf". If
     * TypefaceCache returns null, it falls back to sans-serif.
     */
    override fun getFontEntity(): FontEntity {
        val index = readerConfigCompat?.fontSize ?: ReaderConfig.fontFamily
        val typeface = if (index == -1) {
            Typeface.SANS_SERIF
        } else {
            val fontKey = "${ReaderModule.fontService?.getName()}${index}.ttf"
            TypefaceCache.loadFontFromPath(fontKey)?:Typeface.SANS_SERIF
        }
        return FontEntity("SystemFont", typeface, index == -1)
    }

    /**
     * Flip mode 6 drops the top and bottom margins. If the rect has no positive width or height,
     * all four margins reset to 0. For example, a 100 px wide area with left 60 and right 50 puts
     * the right edge at 50, left of the left edge at 60.
     */
    override fun getMargins(flipMode: Int): Margins {
        var top = layoutParamsProvider.marginTop
        var bottom = layoutParamsProvider.marginBottom
        var left = layoutParamsProvider.marginLeft
        var right = layoutParamsProvider.marginRight
        if (flipMode == 6) {//滚动模式
            top = 0
            bottom = 0
        }
        val typeAreaSize = typeAreaSize
        val typePageRect = createTypePageRect(typeAreaSize, left, top, right, bottom)
        Logger.i(TAG, "createTypePageRect , $typePageRect", true)

        //当边距过大时，需要强制处理一下
        if (typePageRect.width <= 0 || typePageRect.height <= 0) {
            Logger.e(
                TAG,
                "createTypePageRect failed ,typePage width and height must be greater than zero,$typePageRect , $typeAreaSize , ${
                    Margins(
                        left,
                        top,
                        right,
                        bottom
                    )
                }",
                true
            )
            left = 0
            top = 0
            right = 0
            bottom = 0
        }
        return Margins(left, top, right, bottom)
    }

    // 按行距档位取倍数，开启额外间距时第二、四项再加0.5
    override fun getLayoutMultiplier(): LayoutMultiplier {
        val lineSpacing = readerConfigCompat?.lineSpacing ?: ReaderConfig.lineSpacing
        val multiplier = when (lineSpacing) {
            LineSpacing.SMALLEST -> 1.4f
            LineSpacing.SMALLER -> 1.6f
            LineSpacing.MEDIUM -> 1.8f
            LineSpacing.BIGGER -> 2.0f
            LineSpacing.BIGGEST -> 2.2f
        }
        // isParaSpacing always comes from ReaderConfig, even when the compat config supplies the
        // line spacing. For example, MEDIUM with paragraph spacing on gives 1.8, 2.3, 1.2, 2.3,
        // 1.8; the third value is always 1.2.
        val extendedMultiplier = if (ReaderConfig.isParaSpacing) 0.5f + multiplier else multiplier
        return LayoutMultiplier(multiplier, extendedMultiplier, 1.2f, extendedMultiplier, multiplier)
    }

    override fun isPageTurnEnabled(): Boolean {
        return ReaderConfig.isShowParaPop
    }

    override fun getTypeAreaSize(): TypeAreaSize {
        return TypeAreaSize(layoutParamsProvider.layoutWidth,layoutParamsProvider.layoutHeight)
    }



    /**
     * Bitmaps are taken from Glide's shared bitmap pool for this context instead of being
     * allocated here.
     */
    override fun createBitmap(width: Int, height: Int, config: Bitmap.Config?): Bitmap {

        return Glide.get(context).bitmapPool.get(width, height, config)
    }

    override fun getBackgroundColor(): Int {
        return 0
    }

    /**
     * For example, a font size that resolves to 20 px gives 26; createLineBreakParams uses this
     * value as extraSpacing.
     */
    override fun getDensity(): Float {
        return 1.3f * toDimensionInt(ReaderConfig.fontSize).toFloat()
    }

    /**
     * Indent off gives FormatIndent(1, 0, 0) and indent on gives the no-argument default;
     * createLineBreakParams applies indent offsets only when indentType is 1.
     */
    override fun getFormatIndent(): FormatIndent {
        return if (ReaderConfig.isFirstLineIndent) {
            FormatIndent()
        } else {
            FormatIndent(1, 0, 0)
        }
    }

    /**
     * Resolves the text, highlight and background colours from the theme's style resource by
     * attribute. The night background drawable is used only when the misc service reports the app
     * in the foreground. A missing drawable becomes a BubbleDrawable of the background colour, and
     * the highlight is applied afterwards through applyThemeCompat.
     */
    override fun getTheme(): YWReaderTheme {
       val readerTheme =  readerConfigCompat?.readerTheme ?: ReadSettingHolder.theme
       val themeId = readerTheme.id
       Logger.d(TAG, "getUsingTheme themeId $themeId start")
       val resolveColor = ReadResUtils::resolveColor
       val textColor = resolveColor(context,readerTheme.styleRes, themeId, R.attr.colorText)
       val highlightColor = resolveColor(context,readerTheme.styleRes, themeId, R.attr.colorHighlight)
       val bgColor = resolveColor(context,readerTheme.styleRes, themeId, R.attr.colorBackground)
        val backgroundDrawable = if (ReaderModule.miscService?.isAppForeground() == true) {
            ReadResUtils.resolveDrawable(context,readerTheme.styleRes, themeId, R.attr.drawableBackgroundNight)
        } else {
            ReadResUtils.resolveDrawable(context,readerTheme.styleRes, themeId, R.attr.drawableBackground)
        }
       Logger.d(TAG, "getUsingTheme backgroundDrawable $backgroundDrawable")
        val ywReaderTheme = YWReaderTheme(readerTheme.themeName,textColor,bgColor,backgroundDrawable?:BubbleDrawable(bgColor))
        ywReaderTheme.applyThemeCompat(highlightColor)
        return ywReaderTheme

    }


}

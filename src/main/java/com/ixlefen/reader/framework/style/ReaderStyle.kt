/*
 * Caches reader style values pulled lazily from an IReaderConfig: each getter fetches its value on
 * first use, and each reset method fetches it again and bumps changeCounter. Callers can compare
 * the counter's value over time to notice that the style changed. The type page rect is derived
 * from the type area size and the margins. createTypePageRect rejects a rect without positive
 * size, so getTypePageRect, resetMargins and resetTypeAreaSize can throw IllegalStateException.
 * getCacheKey combines the font size, the rect size and global LayoutSetting scales into one
 * string.
 */
package com.ixlefen.reader.framework.style

import com.ixlefen.reader.engine.common.FontEntity
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.framework.setting.FormatIndent
import com.ixlefen.reader.framework.setting.IReaderConfig
import com.ixlefen.reader.framework.theme.YWReaderTheme
import com.ixlefen.reader.framework.utils.log.Logger
import java.util.concurrent.atomic.AtomicInteger

class ReaderStyle(mConfig: IReaderConfig) {
    private var fontEntity: FontEntity? = null
    private var theme: YWReaderTheme? = null
    private var typeAreaSize: TypeAreaSize? = null
    private var typePageRect: TypePageRect? = null
    private var margins: Margins? = null
    /**
     * 0f marks the size as not yet loaded, so a config value of 0 is fetched again on every
     * getFontSize call; titleFontSize follows the same rule with getTitleFontSize.
     */
    private var fontSize = 0f
    private var titleFontSize = 0f
    private var layoutMultiplier: LayoutMultiplier? = null
    private var formatIndent: FormatIndent? = null
    private val config: IReaderConfig
    /**
     * Incremented by each reset method once it has something to commit; getChangeCounter returns
     * this same live instance rather than a snapshot.
     */
    private val changeCounter: AtomicInteger = AtomicInteger()

    init {
        config = mConfig
    }

    /**
     * Right and bottom are measured from the far edges of the area. For example, a 1080x1920 area
     * with margins 40/60/40/80 (left/top/right/bottom) gives (40, 60, 1040, 1840), so width is
     * 1000 and height is 1780. Margins whose left and right sum reaches the width give width <= 0
     * and throw.
     */
    private fun createTypePageRect(size: TypeAreaSize, margins: Margins): TypePageRect {
        val rectRet = TypePageRect(
            margins.getLeftMargin(),
            margins.getTopMargin(),
            size.width - margins.getRightMargin(),
            size.height - margins.getBottomMargin()
        )
        Logger.info("ReaderStyle", "createTypePageRect , ${rectRet}")
        if (rectRet.width <= 0 || rectRet.height <= 0) {
            Logger.error(
                "ReaderStyle",
                "createTypePageRect failed ,typePage width and height must be greater than zero,$rectRet , $size , $margins"
            )
            throw  IllegalStateException("typePage width and height must be greater than zero, $rectRet , $size , $margins")
        }
        return rectRet
    }

    /**
     * The key changes with font size or rect size. For example, size 24.0 and a 1000x1780 rect
     * give "24.0-1000-1780-" followed by the three scales. The layout part reads the global
     * LayoutSetting, not this instance's layoutMultiplier.
     */
    fun getCacheKey(): String {
        val size = getFontSize()
        val rect = getTypePageRect()
        val width = rect.width
        val height = rect.height
        val layoutKey = "${LayoutSetting.paragraphLineHeightScale}-${LayoutSetting.lineSpacingScale}-${LayoutSetting.titleSpacingScale}"
        return "$size-$width-$height-$layoutKey"
    }

    fun getFontEntity(): FontEntity {
        if (fontEntity == null) {
            fontEntity = config.getFontEntity()
            Logger.info("ReaderStyle", "getFontEntity ,  ${fontEntity}")
        }
        return fontEntity!!
    }

    fun getFontSize(): Float {
        if (fontSize == 0f) {
            fontSize = config.getScale()
            Logger.info("ReaderStyle", "getFontSize , fontSize  = ${fontSize}")
        }
        return fontSize
    }

    fun getFormatIndent(): FormatIndent {
        if (formatIndent == null) {
            formatIndent = config.getFormatIndent()
            Logger.info("ReaderStyle", "getFormatIndent , ${formatIndent}")
        }
        // If config still supplied null, a default-constructed FormatIndent is returned instead of
        // failing.
        return formatIndent ?: FormatIndent().apply { formatIndent = this }
    }

    fun getLayoutMultiplier(): LayoutMultiplier {
        if (layoutMultiplier == null) {
            layoutMultiplier = config.getLayoutMultiplier()
            Logger.info("ReaderStyle", "getLayoutMultiplier , ${layoutMultiplier}")
        }
        // The !! throws NullPointerException when config returns null; the font entity, margins,
        // theme and type area getters behave the same way.
        return layoutMultiplier!!
    }

    fun getMargins(): Margins {
        if (margins == null) {
            // The first load passes config.getPageCount() to getMargins, while resetMargins passes
            // the caller's flipMode.
            margins = config.getMargins(config.getPageCount())
            Logger.info("ReaderStyle", "getMargins , ${margins}")
        }
        return margins!!
    }

    fun getTheme(): YWReaderTheme {
        if (theme == null) {
            theme = config.getTheme()
            Logger.info("ReaderStyle", "getTheme ,  ${theme}")
        }
        return theme!!
    }

    fun getTitleFontSize(): Float {
        if (titleFontSize == 0f) {
            titleFontSize = config.getDensity()
            Logger.info("ReaderStyle", "getTitleFontSize , fontSize  = ${titleFontSize}")
        }
        return titleFontSize
    }

    fun getTypeAreaSize(): TypeAreaSize {
        if (typeAreaSize == null) {
            typeAreaSize = config.typeAreaSize
            Logger.info("ReaderStyle", "getTypeAreaSize ,  ${typeAreaSize}")
        }
        return typeAreaSize!!
    }

    fun getTypePageRect(): TypePageRect {
        // When the rect is built lazily, it may first load the type area size and margins, and it
        // caches the rect only if validation passes.
        return typePageRect ?: createTypePageRect(getTypeAreaSize(), getMargins()).also {
            typePageRect = it
        }
    }

    fun resetFontEntity() {
        // Only the font entity is refreshed; the cached rect and sizes stay as they are.
        changeCounter.incrementAndGet()
        fontEntity = config.getFontEntity()
        Logger.info("ReaderStyle", "resetFontEntity ,  ${fontEntity}")
    }

    fun resetFontSize() {
        changeCounter.incrementAndGet()
        fontSize = config.getScale()
        titleFontSize = config.getDensity()
        Logger.info(
            "ReaderStyle",
            "resetFontSize , fontSize  = ${fontSize} , titleFontSize = $titleFontSize"
        )
    }

    fun resetFormatIndent() {
        changeCounter.incrementAndGet()
        formatIndent = config.getFormatIndent()
        Logger.info("ReaderStyle", "setFormatIndent , ${formatIndent}")
    }

    fun resetLayoutMultiplier() {
        changeCounter.incrementAndGet()
        layoutMultiplier = config.getLayoutMultiplier()
        Logger.info("ReaderStyle", "resetLayoutMultiplier , ${layoutMultiplier}")
    }

    /**
     * The rect is validated before any field changes, so a throwing createTypePageRect leaves the
     * margins, the rect and the counter untouched.
     */
    fun resetMargins(flipMode: Int) {
        val margins = config.getMargins(flipMode)
        val rect = createTypePageRect(getTypeAreaSize(), margins)
        changeCounter.incrementAndGet()
        this.margins = margins
        typePageRect = rect
        Logger.info("ReaderStyle", "resetMargins , flipMode = $flipMode, ${this.margins}")
    }

    fun resetTheme() {
        changeCounter.incrementAndGet()
        theme = config.getTheme()
        Logger.info("ReaderStyle", "resetTheme ,  ${theme}")
    }

    fun resetTypeAreaSize() {
        // As in resetMargins, the new size is committed, and the counter bumped, only after its
        // rect passes validation.
        val size = config.typeAreaSize
        val rect = createTypePageRect(size, getMargins())
        changeCounter.incrementAndGet()
        typeAreaSize = size
        typePageRect = rect
        Logger.info("ReaderStyle", "resetTypeAreaSize , ${typeAreaSize}")
    }


    fun getChangeCounter() = changeCounter

    companion object
}

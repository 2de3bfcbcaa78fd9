/*
 * Moves legacy reader preferences into ReaderConfig, one setting per property getter. Each getter
 * follows the same order: it returns null if the old key is absent; otherwise it reads the old
 * value, logs it, writes the converted value into ReaderConfig, removes the old key and returns a
 * value. Because the key is removed, each getter migrates once, and every later read returns null.
 * Reading a property therefore has side effects on both preference stores. Property names do not
 * always match their contents: pageMargin migrates the text size, fontSize the font family and
 * textSize the flip mode.
 */
package com.xx.reader.bookreader

import android.content.Context
import com.qq.reader.appconfig.Config
import com.qq.reader.component.logger.Logger
import com.xx.reader.common.Constant
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.IReaderConfigCompat
import com.xx.reader.read.config.LineSpacing
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme

class ReaderConfigCompatImpl(private val context: Context) : IReaderConfigCompat {

    private val tag = "ReaderConfigCompatImpl"

    override val readerTheme: ReaderTheme? get() {
        // The same concatenated key is used for this check and for the removal below; both must
        // stay identical, or the migration would repeat on every read.
        if (!Config.ReadConfig.getStylePreferences().contains(Constant.emptyString + "READING_STYLE")) {
            return null
        }
        val backgroundStyle = Config.ReadConfig.getReadingStyle(context)
        Logger.i(tag, "backgroundStyle old  config = $backgroundStyle", true)
        // Only old values 2, 4 and 5 have their own themes; every other value, including unknown
        // ones, becomes basic.
        ReaderConfig.readerTheme = when (backgroundStyle) {
            2 -> ReaderTheme.cornSilk
            4 -> ReaderTheme.fiberPaper
            5 -> ReaderTheme.graniteGreen
            else -> ReaderTheme.basic
        }
        Config.ReadConfig.getStylePreferences().edit().remove((Constant.emptyString + "READING_STYLE")).apply()
        return ReaderConfig.readerTheme
    }

    override val keepScreenOn: Boolean? get() {
        if (!Config.ReadConfig.getReadPreferences().contains("follow_system_brightness")) {
            return null
        }
        val followSystemBrightness = Config.ReadConfig.isFollowSystemBrightness(context)
        Logger.i(tag, "followSystemBrightness old config = $followSystemBrightness", true)
        ReaderConfig.isFollowSysBrightness = followSystemBrightness
        Config.ReadConfig.getReadPreferences().edit().remove("follow_system_brightness").apply()
        return followSystemBrightness
    }

    override val fontSize: Int? get() {
        if (!Config.ReadConfig.getReadPreferences().contains("FONT_USED_ID")) {
            return null
        }
        val fontFamilyId = Config.ReadConfig.getFontUsedId(context)
        Logger.i(tag, "fontFamilyId old  config = $fontFamilyId", true)
        // "SystemFont" maps to -1 and any other id is parsed as an Int; toInt throws on a
        // non-numeric id before the key is removed.
        val fontSize = if (fontFamilyId == "SystemFont") -1 else fontFamilyId.toInt()
        ReaderConfig.setFontFamily(fontSize)
        Config.ReadConfig.getReadPreferences().edit().remove("FONT_USED_ID").apply()
        return fontSize
    }

    override val lineSpacing: LineSpacing? get() {
        if (!Config.ReadConfig.getReadPreferences().contains("FORMAT_STYLE")) {
            return null
        }
        val oldSpacing = Config.ReadConfig.getFormatStyle(context)
        Logger.i(tag, "lineSpace old  config = $oldSpacing", true)
        // The old value is doubled before the lookup; if nothing matches, ReaderConfig gets
        // MEDIUM, but the getter still returns null.
        val lineSpacing = LineSpacing.findByValue(oldSpacing * 2)
        ReaderConfig.lineSpacing = lineSpacing ?: LineSpacing.MEDIUM
        Config.ReadConfig.getReadPreferences().edit().remove("FORMAT_STYLE").apply()
        return lineSpacing
    }

    override val pageMargin: Int? get() {
        if (!Config.ReadConfig.getReadPreferences().contains("NEW_TEXT_SIZE")) {
            return null
        }
        val oldFontSize = Config.ReadConfig.getNewTextSize(context)
        Logger.i(tag, "fontSize old config = $oldFontSize", true)
        // The old size is divided by 3 and kept only within 10 to 40, otherwise 19 is used; for
        // example 65 becomes 21.67 and is truncated to 21, while 150 gives 50 and falls back to
        // 19.
        var fontSize = oldFontSize / 3
        if (!(fontSize >= 10 && fontSize <= 40)) {
            fontSize = 19f
        }
        val newFontSize = fontSize.toInt()
        ReaderConfig.setFontSize(newFontSize)
        Config.ReadConfig.getReadPreferences().edit().remove("NEW_TEXT_SIZE").apply()
        return newFontSize
    }

    override val textSize: Int? get() {
        if (!Config.ReadConfig.getReadPreferences().contains("ANIM_MODE")) {
            return null
        }
        val oldFlipMode = Config.ReadConfig.getAnimMode(context)
        Logger.i(tag, "flipMode old config = $oldFlipMode", true)
        // An unknown old mode is stored as SIMPLE, but the getter returns the raw old number, not
        // the mode it stored.
        val flipMode = FlipMode.findByValue(oldFlipMode) ?: FlipMode.SIMPLE
        ReaderConfig.flipMode = flipMode
        Config.ReadConfig.getReadPreferences().edit().remove("ANIM_MODE").apply()
        return oldFlipMode
    }
}

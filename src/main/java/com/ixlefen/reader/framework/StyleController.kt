/*
 * Applies typographic style changes and triggers a relayout. Each apply method resets one value on
 * readerStyle, pushes what it needs into drawStateManager, and only then rebuilds the line
 * settings from drawStateManager, so the new settings see the updated state. The change methods
 * apply at once but defer the reformat through a main-looper handler, which collapses bursts of
 * changes into one reformat; changePadding instead reformats immediately.
 */
package com.ixlefen.reader.framework

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.framework.style.LayoutMultiplier
import com.ixlefen.reader.framework.utils.log.Logger

class StyleController(bookReader: YWBookReader) : BaseBookReaderController(bookReader) {

    /**
     * Bound to the main looper, so the deferred reformat always runs on the main thread; returning
     * true marks every message as handled, including unknown ones.
     */
    private val formatHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            when (msg?.what) {
                //reformat
                MSG_REFORMAT -> {
                    Logger.debug(TAG, "reformat read content " + msg?.obj)
                    bookReader.readController.reformat()
                }
            }
            return true
        }
    })

    private fun sendReformatMessage(reason: String) {
        // Dropping the pending message first debounces: changeSize at 0 ms and changeIndent at 300
        // ms yield one reformat at 800 ms, logged with the later reason.
        formatHandler.removeMessages(MSG_REFORMAT)
        Logger.debug(TAG, "removeMessages MSG_REFORMAT")
        val message = formatHandler.obtainMessage()
        message.what = MSG_REFORMAT
        message.obj = reason
        formatHandler.sendMessageDelayed(message, 500L)
        Logger.debug(TAG, "sendEmptyMessageDelayed MSG_REFORMAT")
    }

    fun changeSize() {
        assertMainThread()
        applySize()
        sendReformatMessage("size change")
    }

    fun changeIndent() {
        assertMainThread()
        applyIndent()
        sendReformatMessage("indent chagne")
    }

    fun changeMultiplier() {
        assertMainThread()
        applyMultiplier()
        sendReformatMessage("multi change")
    }

    fun changeTextSize() {
        assertMainThread()
        applyTextSize()
        sendReformatMessage("size change")
    }

    fun changePadding() {
        assertMainThread()
        applyPadding()
        // Skips the 500 ms debounce and reformats synchronously.
        bookReader.readController.reformat()
    }

    fun applySize() {
        assertMainThread()
        //字号
        readerStyle.resetFontSize()
        // Text size must reach drawStateManager before createSettings reads it below.
        bookReader.drawStateManager.setTextSize2(readerStyle.getFontSize())
        bookReader.drawStateManager.setLineSettings(
            bookReader.readLineInfoSettingProvider.createSettings(bookReader.drawStateManager)
        )
    }

    fun applyIndent() {
        assertMainThread()
        //提后空格位置
        readerStyle.resetFormatIndent()
        bookReader.drawStateManager.setLineSettings(
            bookReader.readLineInfoSettingProvider.createSettings(bookReader.drawStateManager)
        )
    }

    fun applyMultiplier() {
        assertMainThread()
        //行间距
        readerStyle.resetLayoutMultiplier()
        // Writes global LayoutSetting fields as well as rebuilding line settings.
        setLayoutMultiplier(readerStyle.getLayoutMultiplier())
        bookReader.drawStateManager.setLineSettings(
            bookReader.readLineInfoSettingProvider.createSettings(bookReader.drawStateManager)
        )
    }

    fun applyFont() {
        assertMainThread()
        // Margins are recomputed for the current effective flip mode.
        readerStyle.resetMargins(readerSetting.getEffectiveFlipMode())
        bookReader.drawStateManager.setLineSettings(
            bookReader.readLineInfoSettingProvider.createSettings(bookReader.drawStateManager)
        )
    }

    fun applyTextSize() {
        assertMainThread()
        readerStyle.resetTypeAreaSize()
        bookReader.drawStateManager.setLineSettings(
            bookReader.readLineInfoSettingProvider.createSettings(bookReader.drawStateManager)
        )
    }

    fun applyPadding() {
        assertMainThread()
        // Reloads the font entity and hands its typeface to drawStateManager before line settings
        // are rebuilt.
        readerStyle.resetFontEntity()
        bookReader.drawStateManager.setTypeface2(readerStyle.getFontEntity().getTypeface())
        bookReader.drawStateManager.setLineSettings(
            bookReader.readLineInfoSettingProvider.createSettings(bookReader.drawStateManager)
        )
    }

    /**
     * Copies the five multipliers into shared LayoutSetting fields; the field names do not pair up
     * one-to-one with the multiplier names, so follow the assignments, e.g.
     * paragraphSpacingMultiplier lands in titleSpacingScale.
     */
    fun setLayoutMultiplier(multiplier: LayoutMultiplier) {
        assertMainThread()
        LayoutSetting.lineSpacingScale = multiplier.lineSpacingMultiplier
        LayoutSetting.titleSpacingScale = multiplier.paragraphSpacingMultiplier
        LayoutSetting.lineHeightScale = multiplier.singleLineSpacingMultiplier
        LayoutSetting.titleLineHeightScale = multiplier.titleSpacingMultiplier
        LayoutSetting.paragraphLineHeightScale = multiplier.titleMultiplier
    }

    companion object {
        private const val MSG_REFORMAT = 1000
        private const val TAG = "StyleController"
    }
}

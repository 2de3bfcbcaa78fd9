/*
 * Holds reader settings, reading flip mode, view mode and the paragraph tip flag from
 * IReaderConfig on first use and caching them. Auto-read mode and speed are only set by callers.
 * getEffectiveFlipMode lets an active auto-read mode override the configured flip mode.
 */
package com.ixlefen.reader.framework.config

import android.annotation.SuppressLint
import com.ixlefen.reader.framework.anno.AutoReadMode
import com.ixlefen.reader.framework.setting.IReaderConfig
import com.ixlefen.reader.framework.utils.log.Logger

class ReaderSetting(readerConfig: IReaderConfig) {
    private var autoReadMode: AutoReadMode
    private var autoReadSpeed: Float = 0f
    private var flipMode: Int
    private var readerConfig: IReaderConfig
    private var showParaTip: Int
    private var viewModeCache: Int

    // Int.MIN_VALUE marks a value not yet read from the config
    init {
        this.readerConfig = readerConfig
        this.showParaTip = Int.MIN_VALUE
        this.viewModeCache = Int.MIN_VALUE
        this.flipMode = Int.MIN_VALUE
        this.autoReadMode = AutoReadMode.NONE
    }

    fun getAutoReadSpeed(): Float {
        return this.autoReadSpeed
    }

    /**
     * The first call caches readerConfig.getPageCount(); a later config change shows only after
     * resetFlipMode.
     */
    @SuppressLint("WrongConstant")
    fun getFlipMode(): Int {
        if (this.flipMode == Int.MIN_VALUE) {
            this.flipMode = this.readerConfig.getPageCount()
        }
        return this.flipMode
    }

    fun getReaderConfig(): IReaderConfig {
        return this.readerConfig
    }

    /**
     * E.g. SCROLL returns 6 whatever the config holds; NONE and other modes fall back to
     * getFlipMode, loading it if needed.
     */
    fun getEffectiveFlipMode(): Int {
        return when (this.autoReadMode) {
            AutoReadMode.OVERLAP -> 7
            AutoReadMode.SCROLL -> 6
            else -> getFlipMode()
        }
    }

    /**
     * Caches getBackgroundColor() on the first call; this class never re-reads it afterwards.
     */
    @SuppressLint("WrongConstant")
    fun getViewMode(): Int {
        if (this.viewModeCache == Int.MIN_VALUE) {
            this.viewModeCache = this.readerConfig.getBackgroundColor()
        }
        return this.viewModeCache
    }

    /**
     * Stored as 1 or 0 from isPageTurnEnabled(); the first call loads it.
     */
    fun isShowParaTip(): Boolean {
        if (this.showParaTip == Int.MIN_VALUE) {
            resetShowParaTip()
        }
        return this.showParaTip == 1
    }

    /**
     * Re-reads unconditionally, refreshing the cache that getFlipMode uses.
     */
    fun resetFlipMode() {
        this.flipMode = this.readerConfig.getPageCount()
        val str: String = TAG
        Logger.debug(str, "resetFlipMode mFlipMode = " + this.flipMode)
    }

    fun resetShowParaTip() {
        this.showParaTip = (if (this.readerConfig.isPageTurnEnabled()) 1 else 0)
        val str: String = TAG
        Logger.debug(str, "resetShowParaTip mShowParaTip = " + this.showParaTip)
    }

    fun setAutoReadMode(autoReadMode: AutoReadMode) {
        this.autoReadMode = autoReadMode
        val str: String = TAG
        Logger.debug(str, "setAutoReadMode " + autoReadMode)
    }

    /**
     * Only stored; nothing in this class reads it from the config, so it stays 0 until set.
     */
    fun setAutoReadSpeed(speed: Float) {
        this.autoReadSpeed = speed
        val str: String = TAG
        Logger.debug(str, "setAutoReadSpeed " + speed)
    }

    companion object {
        private val TAG: String = "ReaderSetting"
    }
}

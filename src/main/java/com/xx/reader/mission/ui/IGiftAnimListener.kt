/*
 * Callbacks that XXGiftPagAnimView forwards from its PAGView. After end or cancel the popup is
 * dismissed, while start and repeat only notify.
 */
package com.xx.reader.mission.ui

import org.libpag.PAGView

interface IGiftAnimListener {
    /**
     * 动画开始的回调
     */
    fun onAnimationStart(animation: PAGView?)

    /**
     * 动画结束的回调
     */
    fun onAnimationEnd(animation: PAGView?)

    /**
     * 动画取消的回调
     */
    fun onAnimationCancel(animation: PAGView?)

    /**
     * 动画重复播放的回调
     */
    fun onAnimationRepeat(animation: PAGView?)
}

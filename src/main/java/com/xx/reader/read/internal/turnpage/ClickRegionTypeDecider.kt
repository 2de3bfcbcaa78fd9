/*
 * Maps a tap position to a page-turn region: vertical layout never yields a region, and horizontal
 * layout splits the view into thirds.
 */
package com.xx.reader.read.internal.turnpage

import com.xx.reader.read.config.ReaderConfig
import com.ixlefen.reader.framework.anno.ClickRegionType
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider

/**
 * @description 决定进入的区域事件处理类
 */
class ClickRegionTypeDecider : IClickRegionTypeDecider {
    /**
     * 左手模式
     */
    var leftTurnsNext: Boolean = ReaderConfig.isOneHandedMode


    override fun decideVerticalRegion(
        x: Float,
        y: Float,
        width: Int,
        height: Int
    ): ClickRegionType {
        return ClickRegionType.SENSELESS
    }

    override fun decideHorizontalRegion(
        x: Float,
        y: Float,
        width: Int,
        height: Int
    ): ClickRegionType {
        // Integer thirds; e.g. 1080x1920 gives 360 and 640, so x ≥ 720 is NEXT, x < 360 is
        // PREVIOUS (NEXT when leftTurnsNext), and the middle column falls to the y checks: y ≥
        // 1280 is NEXT, y < 640 acts like the left edge, else CENTER.
        val typeHeight = height / 3
        val typeWidth = width / 3

        return when {
            x >= typeWidth shl 1 -> ClickRegionType.NEXT
            x < typeWidth -> if (leftTurnsNext) ClickRegionType.NEXT else ClickRegionType.PREVIOUS
            y >= typeHeight shl 1 -> ClickRegionType.NEXT
            y < typeHeight -> if (leftTurnsNext) ClickRegionType.NEXT else ClickRegionType.PREVIOUS
            else -> ClickRegionType.CENTER
        }
    }
}

package com.xx.reader.ugc.role.share

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.ixlefen.baseutil.YWCommonUtil

/**
 * Rounded outline (12dp corners) of the screenshot poster, clipped with clipToOutline.
 */
class ScreenshotOutlineProvider : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, YWCommonUtil.dpToPx(12f).toFloat())
    }
}

/*
 * Pushes a view's content below the status bar by adding the platform's status bar height, or 0
 * when the dimen is not found, to its top padding.
 */
package com.xx.reader.main

import android.view.View

/**
 * 沉浸式背景：让页面内容避开状态栏，背景延伸到状态栏下方
 */
object ImmersiveBgHelper {
    @JvmStatic
    fun applyImmersive(view: View?) {
        view ?: return
        val res = view.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (id > 0) res.getDimensionPixelSize(id) else 0
        // The height is added to the existing padding rather than set, so a second call adds it
        // twice.
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight, view.paddingRight, view.paddingBottom)
    }
}

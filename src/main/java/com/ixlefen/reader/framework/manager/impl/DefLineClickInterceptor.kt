/*
 * Line-click interceptor whose handler ignores the click position and the line.
 */
package com.ixlefen.reader.framework.manager.impl

import com.ixlefen.reader.framework.controller.event.impl.AbsLineClickInterceptor
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo

/**
 * 点击文字事件被取消。具体操作为由调用方决定
 */
class DefLineClickInterceptor : AbsLineClickInterceptor() {
    override fun onLineClick(x: Float, y: Float, lineInfo: ReadLineInfo): Boolean {
        // Returns false for every click, with no other effect.
        return false

    }
}

/*
 * The default focus-loss interceptor; shouldIntercept always answers false.
 */
package com.ixlefen.ting.tts.helper

/**
 * 默认实现失去焦点的拦截器
 */
class DefTtsLoseFocusInterceptor : ITtsLoseFocusInterceptor {
    override fun shouldIntercept(): Boolean {
        return false
    }
}

/*
 * Source-retained annotation that the compiler drops, with no members.
 */
package com.ixlefen.ting.tts

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 初始化接口在回调当中使用说明当前状态
 *
 */
@Retention(AnnotationRetention.SOURCE)
annotation class InitState {
    companion object
}

/*
 * Source-retention annotation marking where the reply page was opened from; its companion object
 * is empty.
 */
package com.xx.reader.paracomment.reply.entity

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 日论回复页面跳转来源
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ParaReplyFrom {
    companion object
}

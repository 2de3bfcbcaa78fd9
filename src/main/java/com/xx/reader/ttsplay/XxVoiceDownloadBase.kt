/*
 * The base for voice download list entries; each subclass says whether its entry is a tip row.
 */
package com.xx.reader.ttsplay

import com.qq.reader.pageframe.adapter.base.entity.MultiItemEntity

abstract class XxVoiceDownloadBase : MultiItemEntity {
    companion object {}

    abstract fun isTip(): Boolean
}

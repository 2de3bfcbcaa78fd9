package com.xx.reader.ugc

/**
 * UGC 标签 Drawable 创建者
 */
object UgcTagDrawableCreator {
}

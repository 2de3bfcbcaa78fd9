/*
 * Holds the optional cover URL, three text lines and cover tag that VerBookPartSecondView
 * displays; every field defaults to null.
 */
package com.xx.reader.common.part.verbook

import com.qq.reader.pageframe.part.IPartViewModel

class VerBookPartSecondModel (
    val coverUrl: String? = null,
    val line1: String? = null,
    val line2: String? = null,
    val line3: String? = null,
    val coverTag: String? = null

):IPartViewModel {
}

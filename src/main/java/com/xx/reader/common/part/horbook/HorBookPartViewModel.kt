/*
 * Holds the optional display values that HorBookPartView binds. Every field defaults to null
 * except closeVisible, which defaults to false.
 */
package com.xx.reader.common.part.horbook

import com.qq.reader.pageframe.part.IPartViewModel

class HorBookPartViewModel(
    val cover: CharSequence? =null,
    val title: CharSequence? = null,
    val centerText: CharSequence? =null,
    val bottomTag: CharSequence? =null,
    val coverTag: CharSequence? =null,
    val closeVisible: Boolean? =false,
) : IPartViewModel{
}

/*
 * Nullable title, subtitle and gift image URL for the pop-up carried in Data.
 */
package com.xx.reader.newuser.data

import com.xx.reader.common.IgnoreProguard

class PopConfig : IgnoreProguard() {
    val newTitle: String? = null
    val newSubTitle: String? = null
    val newGiftImgUrl: String? = null
}

package com.xx.reader.homepage.poster.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 用来描述分享信息
 */
@Parcelize
data class XXShareInfo @JvmOverloads constructor(
    var title: String = "",
    var imageUrl: String = "",
    var bid: String = "",
    var author: String = "",
    var recommendDes: String = "",
    var roleSettings: String = "",
    var shareBookUrl: String = "",
    var careId: String = "",
    var type: Int = -1
) : Parcelable

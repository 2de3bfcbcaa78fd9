package com.xx.reader.share

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 分享海报数据
 */
@Parcelize
data class XXSharePosterBean @JvmOverloads constructor(
    var pageInfo: SharePageInfo? = SharePageInfo()
) : Parcelable

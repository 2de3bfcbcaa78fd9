/*
 * Carries one book's share page data as a single mutable value that Android components can pass to
 * each other as a Parcelable, with default values so callers can supply only some fields.
 */
package com.xx.reader.share

import android.annotation.SuppressLint
import android.os.Parcelable
import com.xx.reader.common.IgnoreProguard
import kotlinx.android.parcel.Parcelize

@SuppressLint("SupportAnnotationUsage")
@Parcelize
data class SharePageInfo @JvmOverloads constructor(
        var authorName: String = "",
        var bgImgURL: String = "",
        var bookId: String = "",
        var bookName: String? = "",
        var extra: Extra? = null,
        var function: String = "",
        var recommend: String = "",
        var shareLinkURL: String? = "",
        var shareWBText: String = "",
        var signName: String = "",
        var title: String = ""): IgnoreProguard(),
        Parcelable

/*
 * A title and content text pair that can be sent either as a Parcelable or as a Serializable.
 */
package com.xx.reader.virtualcharacter.ui.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
data class SameRoomInfo(
    val content: String? = null,
    val title: String? = null
) : Parcelable, Serializable

/*
 * Parcelable holder for a titled, described list of group rooms that can be passed between Android
 * components.
 */
package com.xx.reader.virtualcharacter.ui.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RoomInfo(
    val desc: String? = null,
    val roomList: MutableList<GroupRoom>? = null,
    val title: String? = null
) : Parcelable

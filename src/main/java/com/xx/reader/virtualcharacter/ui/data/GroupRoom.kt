package com.xx.reader.virtualcharacter.ui.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A group chat room whose memory can be loaded: its name, link and members. */
@Parcelize
data class GroupRoom(
    val roomId: String? = null,
    val roomName: String? = null,
    val qurl: String? = null,
    val userList: MutableList<GroupRoomMember>? = null
) : Parcelable

@Parcelize
data class GroupRoomMember(
    val name: String? = null,
    val avatar: String? = null
) : Parcelable

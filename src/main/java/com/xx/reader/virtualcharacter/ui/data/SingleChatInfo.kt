/*
 * Describes a one-to-one chat between the user and one other character, and can turn itself into
 * the member list used for group chats.
 */
package com.xx.reader.virtualcharacter.ui.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SingleChatInfo(
    val myAvatar: String? = null,
    val myName: String? = null,
    val myId: String? = null,
    val otherAvatar: String? = null,
    val otherName: String? = null,
    val otherId: String? = null
) : Parcelable {
    /**
     * Always returns exactly two members, the user first with isUser true and the other party
     * second with isUser false; null fields are passed through, so a missing id stays null.
     */
    fun toMemberList(): MutableList<GroupMember> {
        val memberList = mutableListOf<GroupMember>()
        memberList.add(
            GroupMember(
                characterId = myId,
                name = myName,
                avatar = myAvatar,
                isUser = true
            )
        )
        memberList.add(
            GroupMember(
                characterId = otherId,
                name = otherName,
                avatar = otherAvatar,
                isUser = false
            )
        )
        return memberList
    }
}

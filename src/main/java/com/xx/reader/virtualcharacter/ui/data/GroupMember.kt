package com.xx.reader.virtualcharacter.ui.data

/**
 * A member shown in a group chat's member row. editable: 1 the "search and add" entry (resId is
 * its icon), 2 a member the user may remove, 0 a fixed one.
 */
data class GroupMember(
    var characterId: String? = null,
    var name: String? = null,
    var avatar: String? = null,
    var editable: Int = 0,
    var isUser: Boolean = false,
    var resId: Int = 0
) : java.io.Serializable {

    fun isAddItem(): Boolean = editable == 1
}

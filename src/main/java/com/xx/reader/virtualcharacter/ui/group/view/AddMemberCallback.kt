/*
 * Lets the member row report add requests and deselected members.
 */
package com.xx.reader.virtualcharacter.ui.group.view

import com.xx.reader.virtualcharacter.ui.data.GroupMember

interface AddMemberCallback {
    fun onSearchAddRequested()
    fun onMemberDeselected(member: GroupMember)
}
